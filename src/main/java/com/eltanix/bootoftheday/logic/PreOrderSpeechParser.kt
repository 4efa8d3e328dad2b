/*
 * Turns a short dictated pre-order note into a Draft holding a title, price, deposit and a summary
 * line. parse trims the note and runs separate regex extractors for store, skin, stitching,
 * deposit, price and balance. When neither a deposit nor a price is found, it falls back to bare
 * dollar amounts. A missing deposit counts as zero and a missing price takes the deposit's value,
 * so the balance is zero whenever the price is unknown. The only shared field is the currency
 * formatter.
 */
package com.eltanix.bootoftheday.logic

import java.text.NumberFormat
import java.util.Locale
import java.util.regex.Pattern

/**
 * Best-effort extraction of store, skin, stitching and amounts from short dictated pre-order notes.
 * When the total is unknown, price is kept equal to the deposit.
 */
object PreOrderSpeechParser {

    data class Draft(
        val storeTitle: String,
        val price: Double,
        val deposit: Double,
        val summaryLine: String,
    )

    private val currency = NumberFormat.getCurrencyInstance(Locale.US)

    fun parse(raw: String): Draft {
        val t = raw.trim()
        val lower = t.lowercase(Locale.US)

        var store = extractStore(t)
        if (store.isNullOrEmpty()) store = ""

        val skin = extractSkin(t)
        val stitch = extractStitching(t)
        /**
         * Any note that has both "don't know" (or "dont know") and "balance" counts, e.g. "not
         * sure, don't know what the balance is".
         */
        val unknownTotal = lower.contains("don't know the balance") ||
            lower.contains("dont know the balance") ||
            lower.contains("don't know balance") ||
            lower.contains("dont know balance") ||
            lower.contains("don't know the total") ||
            lower.contains("dont know the total") ||
            lower.contains("unknown balance") ||
            (lower.contains("don't know") && lower.contains("balance")) ||
            (lower.contains("dont know") && lower.contains("balance"))

        var deposit = extractDeposit(t)
        // A stated balance is what is left after the deposit, so the price is the two together.
        var price = extractPrice(t) ?: extractBalance(t)?.plus(deposit ?: 0.0)
        val dollarAmounts = extractDollarAmounts(t)

        /**
         * With two or more amounts, the largest is taken as price and the next as deposit, e.g.
         * "$300 boots, paid $50" gives price 300 and deposit 50.
         */
        if (deposit == null && price == null && dollarAmounts.size >= 2) {
            val desc = dollarAmounts.sortedDescending()
            price = desc[0]
            deposit = desc[1]
        } else if (deposit == null && price == null && dollarAmounts.size == 1) {
            // A lone amount counts as a deposit unless the note speaks of total, price or cost
            // without "deposit". For example, "total was $200" does not match extractPrice
            // (because of "was"), so here it becomes the price.
            if (lower.contains("deposit")) deposit = dollarAmounts[0]
            else if (!lower.contains("total") && !lower.contains("price") && !lower.contains("cost")) {
                deposit = dollarAmounts[0]
            } else {
                price = dollarAmounts[0]
            }
        }

        if (unknownTotal && price == null && deposit != null) {
            price = deposit
        }

        /**
         * With price 100 and a stated deposit of 150, the balance is -50, since nothing caps it.
         */
        val depositAmount = deposit ?: 0.0
        val priceAmount = price ?: depositAmount
        val balance = priceAmount - depositAmount

        var title = if (store.isEmpty()) "Pre-order (voice)" else store
        val parts = mutableListOf<String>()
        if (!skin.isNullOrEmpty()) parts.add(skin)
        if (!stitch.isNullOrEmpty()) parts.add("$stitch stitching")
        if (parts.isNotEmpty()) {
            title += " — " + parts.joinToString(" · ")
        }

        /**
         * The placeholder is only left when there is no store, skin or stitching; it is then
         * replaced by the first 72 characters of the note, plus an ellipsis if the note was
         * longer.
         */
        if (title == "Pre-order (voice)" && t.isNotEmpty()) {
            val snippet = t.take(72)
            title = "Pre-order — $snippet${if (t.length > 72) "…" else ""}"
        }

        var summary = "Filled what we could — edit anytime for photo and exact totals."
        if (unknownTotal) {
            summary = "Total wasn’t clear; price is set equal to deposit until you update it. $summary"
        }

        summary += " Balance now: ${currency.format(balance)}."

        return Draft(
            storeTitle = title,
            price = priceAmount,
            deposit = depositAmount,
            summaryLine = summary,
        )
    }

    /**
     * The "from" pattern reads up to a comma, period, newline or "$". The "at" pattern keeps 2 to
     * 49 characters and stops before "skin", "with", "$", punctuation or the end. A result shorter
     * than 2 characters moves on to the next pattern.
     */
    private fun extractStore(t: String): String? {
        val patterns = listOf(
            """(?i)(?:ordered\s+from|from)\s+([^,.\n$]+)""",
            """(?i)\bat\s+([A-Za-z0-9'&][A-Za-z0-9'&\s]{1,48}?)(?:\s*[,.]|\s+skin|\s+with|\s+\$|$)""",
        )
        for (p in patterns) {
            val m = Pattern.compile(p).matcher(t)
            if (m.find() && m.groupCount() >= 1) {
                val s = m.group(1)?.trim() ?: continue
                if (s.length >= 2) return s
            }
        }
        return null
    }

    private fun extractSkin(t: String): String? {
        val m = Pattern.compile("""(?i)([A-Za-z0-9][A-Za-z0-9\s]{0,36}?)\s+skin\b""").matcher(t)
        return if (m.find()) m.group(1)?.trim()?.takeIf { it.isNotEmpty() } else null
    }

    private fun extractStitching(t: String): String? {
        // There is no word boundary after "stitching", so "stitchings" also matches.
        val m = Pattern.compile("""(?i)([A-Za-z0-9][A-Za-z0-9\s]{0,36}?)\s+stitching""").matcher(t)
        return if (m.find()) m.group(1)?.trim()?.takeIf { it.isNotEmpty() } else null
    }

    /**
     * Patterns are tried in list order, not by position in the text; "$50 deposit" and "deposit of
     * $50" both give 50.
     */
    private fun extractDeposit(t: String): Double? {
        val patterns = listOf(
            """(?i)\$?\s*(\d+(?:\.\d{1,2})?)\s*(?:dollars?)?\s*deposit""",
            """(?i)deposit\s*(?:of|is|:)?\s*\$?\s*(\d+(?:\.\d{1,2})?)""",
            """(?i)\$\s*(\d+(?:\.\d{1,2})?)\s+deposit""",
        )
        return firstDoubleMatch(t, patterns)
    }

    private fun extractPrice(t: String): Double? {
        val patterns = listOf(
            """(?i)(?:total|price|cost)\s*(?:of|is|:)?\s*\$?\s*(\d+(?:\.\d{1,2})?)""",
            """(?i)\$?\s*(\d+(?:\.\d{1,2})?)\s*(?:dollars?)?\s+total""",
        )
        return firstDoubleMatch(t, patterns)
    }

    /**
     * Only an amount written right before "balance" counts, e.g. "$200 balance"; with a $50
     * deposit the price becomes 250.
     */
    private fun extractBalance(t: String): Double? {
        val patterns = listOf(
            """(?i)\$?\s*(\d+(?:\.\d{1,2})?)\s*(?:dollars?)?\s+balance""",
        )
        return firstDoubleMatch(t, patterns)
    }

    /**
     * The first pattern that both matches and parses to a number wins; if parsing fails, the next
     * pattern is tried.
     */
    private fun firstDoubleMatch(t: String, patterns: List<String>): Double? {
        for (p in patterns) {
            val m = Pattern.compile(p).matcher(t)
            if (m.find()) {
                return m.group(1)?.toDoubleOrNull() ?: continue
            }
        }
        return null
    }

    /**
     * Collects every "$"-prefixed number in text order; numbers without "$" are ignored.
     */
    private fun extractDollarAmounts(t: String): List<Double> {
        val m = Pattern.compile("""\$\s*(\d+(?:\.\d{1,2})?)""").matcher(t)
        val out = mutableListOf<Double>()
        while (m.find()) {
            m.group(1)?.toDoubleOrNull()?.let { out.add(it) }
        }
        return out
    }
}
