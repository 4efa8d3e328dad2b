package com.eltanix.bootoftheday

import com.eltanix.bootoftheday.logic.BootCatalog
import com.eltanix.bootoftheday.logic.BootCodeDecoder
import com.eltanix.bootoftheday.logic.BootCodeDecoder.Outcome
import com.eltanix.bootoftheday.logic.PreOrderSpeechParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LogicTest {
    @Test
    fun bootcodesDecodeBothSizeFormsAndExplainBadDigits() {
        assertEquals(Outcome.Decoded("12½ D"), BootCodeDecoder.decode("4-1-2-5"))
        assertEquals(Outcome.Decoded("10 A"), BootCodeDecoder.decode("1100"))
        assertEquals(Outcome.Decoded("2½ C"), BootCodeDecoder.decode("3250"))
        assertEquals(Outcome.Decoded("9 custom width"), BootCodeDecoder.decode("0907"))
        assertEquals(Outcome.Message("Enter exactly four digits (numbers only)."), BootCodeDecoder.decode("41255"))
        assertEquals(Outcome.Message("Fourth digit should be 0 (whole size) or 5 (half size)."), BootCodeDecoder.decode("4127"))
        assertEquals(Outcome.Message("Third digit should be 0 (whole size) or 5 (half size)."), BootCodeDecoder.decode("4230"))
        assertEquals(Outcome.Message("Second digit must be 1 (sizes 10–19) or 2–9 (sizes 2–9)."), BootCodeDecoder.decode("4050"))
    }

    @Test
    fun outfitTagsKeepKnownColoursOnceUpToFive() {
        assertEquals(listOf("Red", "Navy"), BootCatalog.normalizedOutfitTags(listOf("Red", "red", "Red", "Navy")))
        assertEquals(
            listOf("Black", "Brown", "Navy", "Red", "Tan"),
            BootCatalog.normalizedOutfitTags(listOf("Black", "Brown", "Mauve", "Navy", "Red", "Tan", "White")),
        )
    }

    @Test
    fun speechFindsStoreAndAmountsByKeyword() {
        val d = PreOrderSpeechParser.parse("Ordered from Sample Boots, \$150 deposit, total 600")
        assertEquals(Triple("Sample Boots", 600.0, 150.0), Triple(d.storeTitle, d.price, d.deposit))
        assertTrue(d.summaryLine.endsWith("Balance now: \$450.00."))
        val at = PreOrderSpeechParser.parse("Boots at Alamo Test Saddlery, black stitching, caiman skin, deposit of 75.50")
        assertEquals("Alamo Test Saddlery — caiman · black stitching", at.storeTitle)
        assertEquals(75.5 to 75.5, at.price to at.deposit)
        val owed = PreOrderSpeechParser.parse("\$50 deposit, \$150 balance")
        assertEquals(200.0 to 50.0, owed.price to owed.deposit)
        assertTrue(owed.summaryLine.endsWith("Balance now: \$150.00."))
    }

    @Test
    fun speechFallsBackOnDollarAmountsAndUnknownTotals() {
        val two = PreOrderSpeechParser.parse("\$50 now, \$200 boots, \$10 tip")
        assertEquals(200.0 to 50.0, two.price to two.deposit)
        assertEquals("Pre-order — \$50 now, \$200 boots, \$10 tip", two.storeTitle)
        val lonePrice = PreOrderSpeechParser.parse("the price came to \$300")
        assertEquals(300.0 to 0.0, lonePrice.price to lonePrice.deposit)
        val loneDeposit = PreOrderSpeechParser.parse("put \$80 down")
        assertEquals(80.0 to 80.0, loneDeposit.price to loneDeposit.deposit)
        val unknown = PreOrderSpeechParser.parse("from Sample Boots, 100 deposit, don't know the balance")
        assertEquals(100.0 to 100.0, unknown.price to unknown.deposit)
        assertTrue(unknown.summaryLine.startsWith("Total wasn’t clear"))
        val long = PreOrderSpeechParser.parse("x".repeat(80))
        assertEquals("Pre-order — ${"x".repeat(72)}…", long.storeTitle)
    }
}
