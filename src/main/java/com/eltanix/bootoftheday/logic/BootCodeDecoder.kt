/*
 * Turns a four-digit boot code into a size line such as "10½ A", or else a message explaining why
 * the code is rejected. The first digit picks the width. The second digit decides whether sizes 10
 * to 19 or 2 to 9 are meant, and the remaining digits give the size and the half step.
 */
package com.eltanix.bootoftheday.logic

/** Pure logic — no strings.xml usage */
object BootCodeDecoder {

    sealed class Outcome {
        data class Decoded(val line: String) : Outcome()
        data class Message(val text: String) : Outcome()
    }

    fun decode(codeInput: String): Outcome {
        // Non-digit characters are dropped first, so "12-34" is read as "1234".
        val digits = codeInput.filter { it.isDigit() }
        if (digits.length != 4) {
            return Outcome.Message("Enter exactly four digits (numbers only).")
        }
        val first = digits[0].digitToIntOrNull() ?: return Outcome.Message("Invalid digits.")
        val second = digits[1].digitToIntOrNull() ?: return Outcome.Message("Invalid digits.")
        val third = digits[2].digitToIntOrNull() ?: return Outcome.Message("Invalid digits.")
        val fourth = digits[3].digitToIntOrNull() ?: return Outcome.Message("Invalid digits.")
        // Digits 0 and 9 fall through to "custom width".
        val width = widthLabel(first)
        // Two-digit sizes use the third digit as the ones place and the fourth as the half marker,
        // so "1105" gives size 10, half, width A, which yields "10½ A".
        if (second == 1) {
            val sizeNum = 10 + third
            if (sizeNum !in 10..19) {
                return Outcome.Message("Invalid size from digits 2–3.")
            }
            if (fourth != 0 && fourth != 5) {
                return Outcome.Message("Fourth digit should be 0 (whole size) or 5 (half size).")
            }
            val half = fourth == 5
            return Outcome.Decoded(formatSize(sizeNum, half, width))
        }
        // Single-digit sizes use the third digit as the half marker and ignore the fourth, so
        // "2850" yields "8½ B".
        if (second in 2..9) {
            if (third != 0 && third != 5) {
                return Outcome.Message("Third digit should be 0 (whole size) or 5 (half size).")
            }
            val half = third == 5
            return Outcome.Decoded(formatSize(second, half, width))
        }
        // Reached only when the second digit is 0.
        return Outcome.Message("Second digit must be 1 (sizes 10–19) or 2–9 (sizes 2–9).")
    }

    private fun widthLabel(digit: Int): String = when (digit) {
        1 -> "A"
        2 -> "B"
        3 -> "C"
        4 -> "D"
        5 -> "E"
        6 -> "EE"
        7 -> "EEE"
        8 -> "EEEE"
        else -> "custom width"
    }

    private fun formatSize(size: Int, half: Boolean, width: String): String =
        if (half) {
            "$size\u00BD $width"
        } else {
            "$size $width"
        }
}
