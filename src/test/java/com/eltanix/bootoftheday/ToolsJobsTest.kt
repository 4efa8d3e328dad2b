package com.eltanix.bootoftheday

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.eltanix.bootoftheday.model.BootItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class ToolsJobsTest {
    @get:Rule
    val rule = appRule()

    private fun openTool(title: String) {
        rule.tap("Tools")
        rule.tap(title)
    }

    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun planATripRevealsDistinctBootsDayByDayThenPlansAnother() {
        rule.addBoots(BootItem(skin = "Caiman"), BootItem(skin = "Python"), BootItem(skin = "Ostrich FQ"))
        openTool("Plan a Boot Trip")
        assertEquals(3, count("?"))
        rule.tap("2")
        assertEquals(2, count("?"))
        rule.tap("Get Booted!")
        rule.waitForText("Safe Travels")
        rule.onNodeWithText("Enjoy your boot trip.").assertIsDisplayed()
        assertEquals(0, count("?"))
        rule.tap("Thanks")
        rule.onNodeWithText("Safe Travels").assertDoesNotExist()
        // Day chips are locked while a trip stands.
        rule.tap("5")
        assertEquals(0, count("?"))
        rule.tap("Plan Another Trip")
        assertEquals(2, count("?"))

        rule.tap("7")
        assertEquals(7, count("?"))
        rule.tap("5")
        rule.tap("Get Booted!")
        rule.onNodeWithText("Need More Boots").assertIsDisplayed()
        rule.onNodeWithText("You need at least 5 boots for 5 days.").assertIsDisplayed()
        rule.tap("OK")
        rule.onNodeWithText("Need More Boots").assertDoesNotExist()
        assertEquals(5, count("?"))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun rollWithItRollsBySkinAndCopiesAndSharesTheCardImage() {
        openTool("Roll with it...")
        rule.onNodeWithText("SKIN HAS NO BOOTS — PICK ANOTHER").assertIsDisplayed()
        rule.addBoots(BootItem(skin = "Caiman", name = "Roper"), BootItem(skin = "Python", name = "Stockman"))
        rule.tap("Python")
        rule.tap("ROLL WITH IT")
        rule.onNodeWithText("ITEM OF THE ROLL").assertIsDisplayed()
        rule.onNodeWithText("Python / Stockman").assertIsDisplayed()
        rule.tap("-> ROLL AGAIN")
        rule.onNodeWithText("Python / Stockman").assertIsDisplayed()

        rule.tap("COPY")
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        val copied = clip.getItemAt(0).uri
        assertEquals("content", copied.scheme)
        fun copiedCard() = rule.activity.contentResolver.openInputStream(copied)!!.use { BitmapFactory.decodeStream(it) }
        val png = copiedCard()
        assertEquals(660 to 660, png.width to png.height)

        // Sharing another skin's card leaves the copied card on the clipboard as it was.
        rule.tap("Caiman")
        rule.tap("-> ROLL AGAIN")
        rule.onNodeWithText("Caiman / Roper").assertIsDisplayed()
        rule.tap("SHARE")
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/png", send.action to send.type)
        @Suppress("DEPRECATION")
        assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.toString().startsWith("content://"))
        assertTrue(copiedCard().sameAs(png))
    }

    @Test
    fun matchMeListsTheBootsTaggedWithTheChosenColour() {
        rule.addBoots(
            BootItem(skin = "Caiman", outfitMatchColors = listOf("Navy", "Tan")),
            BootItem(skin = "Python", outfitMatchColors = listOf("Navy")),
            BootItem(skin = "Elk", outfitMatchColors = listOf("Black")),
        )
        openTool("Match me!")
        rule.tap("Choose color")
        rule.tap("Navy")
        rule.onNodeWithText("MATCHING BOOTS (2)").assertIsDisplayed()
        rule.onNodeWithText("Caiman").assertIsDisplayed()
        rule.onNodeWithText("Python").assertIsDisplayed()
        rule.onNodeWithText("Elk").assertDoesNotExist()
        rule.tap("Navy")
        rule.tap("Red")
        rule.onNodeWithText("No boots list Red yet. Edit a boot in Boot Collection and add outfit colors.").assertIsDisplayed()
    }

    @Test
    fun decodeGivesSizeAndWidthOrTheDecodersMessage() {
        openTool("Decode your Bootcode")
        rule.onNode(hasSetTextAction()).performTextInput("4125")
        rule.tap("Decode")
        rule.onNodeWithText("12½ D").assertIsDisplayed()
        rule.onNode(hasSetTextAction()).performTextReplacement("41")
        rule.tap("Decode")
        rule.onNodeWithText("Enter exactly four digits (numbers only).").assertIsDisplayed()
    }

    @Test
    fun shoppingListShowsItsThreeSections() {
        openTool("Shopping list")
        for (text in listOf("CONDITIONERS", "Lexol 2", "Bick 4", "BRUSHES", "Horsehair", "Pig hair", "Lambhair", "BOOT CLEANING", "Saddle Soap")) {
            rule.onNodeWithText(text).assertIsDisplayed()
        }
    }

    @Test
    fun deviceClockShowsTheTimeAndTicks() {
        openTool("Device Clock")
        val time = Regex("""\d{1,2}:\d{2}:\d{2} [AP]M""")
        fun clockText() = rule.allTexts().single { time.matches(it) }
        val first = clockText()
        rule.onNodeWithText(SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault()).format(Date())).assertIsDisplayed()
        Thread.sleep(1100)
        rule.mainClock.advanceTimeBy(1000)
        assertNotEquals(first, clockText())
    }
}
