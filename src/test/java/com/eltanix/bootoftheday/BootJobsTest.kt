/*
 * Drives MainActivity under Robolectric through the AppRule helpers: it taps controls by their
 * text, answers camera and picker requests through shadow results, and adds boots directly through
 * the ViewModel's repository. Each scenario then checks two things: what the screen shows, and
 * what the repository and the boot_images files now hold. The rule starts a fresh activity for
 * every test. Native graphics are needed so bitmaps and screen captures carry real pixels, and the
 * window-capture shadow makes captureToImage work.
 */
package com.eltanix.bootoftheday

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.provider.MediaStore
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.eltanix.bootoftheday.model.BootItem
import com.eltanix.bootoftheday.ui.theme.ColorProfile
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/**
 * NATIVE graphics mode is needed for the colour checks on captured pixels and for encoding JPEGs.
 * The custom shadow and the instrumented compose test package let onRoot().captureToImage() run
 * under Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowComposeWindowCapture::class], instrumentedPackages = ["androidx.compose.ui.test.android"])
class BootJobsTest {
    @get:Rule
    val rule = appRule()

    /**
     * A getter, so every read returns the repository's latest list rather than a snapshot taken
     * when the test began.
     */
    private val boots get() = rule.vm.bootRepository.boots.value
    /**
     * The path where saved photos are expected, one JPEG per boot id under filesDir/boot_images.
     */
    private fun photoFile(boot: BootItem) = File(rule.activity.filesDir, "boot_images/${boot.id}.jpg")

    @Test
    fun takePhotoConfirmAndSaveStoresTheBootAndOpensTheCollection() {
        rule.tap("Add Boots")
        rule.tap("Take Photo")
        val preview = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The camera hands back only a thumbnail bitmap in the "data" extra, and the returned
        // request shows the app asked for ACTION_IMAGE_CAPTURE.
        val request = rule.answerLastRequest(Activity.RESULT_OK, Intent().putExtra("data", preview))
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.action)
        rule.onNodeWithText("Confirm Your Boot").assertIsDisplayed()
        // The first text field takes the skin and the second takes the name; the padding around
        // the input checks the trimming asserted below.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("  Ostrich FQ ")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(" Roper ")
        rule.tap("Save")

        val saved = boots.single()
        assertEquals("Ostrich FQ" to "Roper", saved.skin to saved.name)
        assertTrue(saved.imageOnDisk && photoFile(saved).length() > 0)
        // The collection labels a boot as "skin / name", and saving moves the app to the
        // collection screen.
        rule.onNodeWithText("Ostrich FQ / Roper").assertIsDisplayed()
        rule.onNodeWithText("YOUR / COLLECTION").assertIsDisplayed()
    }

    @Test
    fun photoLibraryAndQuickPhotoOpenTheDialogAndCancelStoresNothing() {
        rule.tap("Add Boots")
        rule.tap("Photo Library")
        // A large 3200 by 2400 JPEG served under a content URI stands in for the photo-library
        // result.
        rule.answerLastRequest(Activity.RESULT_OK, rule.pickable("content://media/picked/1", jpeg(Color.BLUE, 3200, 2400)))
        rule.onNodeWithText("Confirm Your Boot").assertIsDisplayed()
        rule.tap("Cancel")
        rule.onNodeWithText("Confirm Your Boot").assertDoesNotExist()
        assertTrue(boots.isEmpty())
        rule.tap("Quick Photo")
        // An unfilled preview bitmap is enough to open the confirm dialog, and cancelling it again
        // leaves the collection empty.
        val preview = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, rule.answerLastRequest(Activity.RESULT_OK, Intent().putExtra("data", preview)).action)
        rule.onNodeWithText("Confirm Your Boot").assertIsDisplayed()
        rule.tap("Cancel")
        assertTrue(boots.isEmpty())
    }

    @Test
    fun collectionListsNumberedRowsSwitchesToTheWallAndOpensABoot() {
        rule.tap("Collection")
        rule.onNodeWithText("No boots yet").assertIsDisplayed()
        // A BootItem with every field at its default shows as "Boot", and rows are numbered from 1
        // in insertion order.
        rule.addBoots(BootItem(skin = "Caiman", name = "Roper"), BootItem())
        rule.onNodeWithText("Caiman / Roper").assertIsDisplayed()
        rule.onNodeWithText("Boot").assertIsDisplayed()
        rule.onNodeWithText("1").assertIsDisplayed()
        rule.onNodeWithText("2").assertIsDisplayed()
        rule.tap("View")
        rule.tap("Thumbnail wall")
        // The wall shows tiles without the skin / name labels, but tile "2" can still be tapped to
        // open its editor.
        rule.onNodeWithText("Caiman / Roper").assertDoesNotExist()
        rule.onNodeWithText("2").performClick()
        rule.onNodeWithText("Edit Boot").assertIsDisplayed()
        rule.tap("Cancel")
        rule.tap("Add Boots")
        rule.onNodeWithText("Add a boot to your collection").assertIsDisplayed()
        // Back closes the add sheet, and Done then returns to the home screen.
        rule.back()
        rule.tap("Done")
        rule.onNodeWithText("Shake It!").assertIsDisplayed()
    }

    @Test
    fun editSavesEveryFieldAndTheHomeTotalLeavesExcludedBootsOut() {
        rule.addBoots(BootItem(skin = "Caiman"), BootItem(skin = "Python"))
        // The home total counts both new boots.
        rule.onNodeWithText("2").assertIsDisplayed()
        rule.tap("Collection")
        rule.tap("Caiman")
        // The "…" control leads to the choice where "Ostrich FQ" is picked, replacing the skin
        // "Caiman".
        rule.tap("…")
        rule.tap("Ostrich FQ")
        rule.onNode(hasText("Name") and hasSetTextAction()).performTextInput("Roper")
        rule.onNode(hasText("Where purchased") and hasSetTextAction()).performTextInput("Sample Boots")
        // A padded price with a thousands comma is read as 1250.5.
        rule.onNode(hasText("Price") and hasSetTextAction()).performTextInput(" 1,250.50 ")
        // onNode needs exactly one match, so this relies on the exclude switch being the only
        // toggleable node.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        // Six colours are tapped but only the first five are kept, so White is dropped, as the
        // assertion below shows.
        for (c in listOf("Black", "Brown", "Navy", "Red", "Tan", "White")) rule.tap(c)
        rule.tap("Save")

        val edited = boots.first()
        assertEquals("Ostrich FQ" to "Roper", edited.skin to edited.name)
        assertEquals("Sample Boots", edited.purchasedFromStore)
        assertEquals(1250.5, edited.price!!, 0.0)
        assertTrue(edited.excludedFromBootTotal)
        assertEquals(listOf("Black", "Brown", "Navy", "Red", "Tan"), edited.outfitMatchColors)
        rule.back()
        // With the edited boot excluded, the home total falls from 2 to 1.
        rule.onNodeWithText("1").assertIsDisplayed()

        // Unreadable price text saves no price.
        rule.tap("Collection")
        rule.tap("Ostrich FQ / Roper")
        // Text that is not a number replaces the price with null instead of keeping the old
        // 1250.5.
        rule.onNode(hasText("Price") and hasSetTextAction()).performTextReplacement("about twelve")
        rule.tap("Save")
        assertNull(boots.first().price)
    }

    @Test
    fun changePhotoReplacesItAndRemoveDeletesTheBootAndItsPhoto() {
        rule.addBoots(BootItem(skin = "Caiman"), BootItem(skin = "Python"))
        val first = boots.first()
        // The stored bytes are captured before the change so the replacement can be detected at
        // the same path.
        val oldPhoto = photoFile(first).readBytes()
        rule.tap("Collection")
        rule.tap("Caiman")
        rule.tap("Change photo")
        rule.answerLastRequest(Activity.RESULT_OK, rule.pickable("content://media/picked/2", jpeg(Color.GREEN, 80, 60)))
        rule.tap("Save")
        assertFalse(oldPhoto.contentEquals(photoFile(first).readBytes()))

        // The boot has no name, so its row is still labelled just "Caiman".
        rule.tap("Caiman")
        rule.tap("Remove from collection")
        rule.onNodeWithText("Remove boot?").assertIsDisplayed()
        rule.tap("Remove")
        assertEquals(listOf("Python"), boots.map { it.skin })
        // Removing a boot also deletes its photo file.
        assertFalse(photoFile(first).exists())
        rule.onNodeWithText("YOUR / COLLECTION").assertIsDisplayed()
    }

    @Test
    fun settingsRecoloursAtOnceAndKeepsTheProfile() {
        rule.tap("Settings")
        rule.onNodeWithText("Version 1.0").assertIsDisplayed()
        // Reads one pixel near the top-left of the captured screen, a spot that repaints when the
        // colour profile changes.
        fun barPixel() = rule.onRoot().captureToImage().asAndroidBitmap().getPixel(4, 40)
        val before = barPixel()
        rule.tap("USA")
        val after = barPixel()
        assertNotEquals(before, after)
        // After switching to USA the sampled pixel is more blue than red.
        assertTrue(Color.blue(after) > Color.red(after))
        // A new ViewModel, as after a restart, reads the stored profile.
        assertEquals(ColorProfile.USA, BootAppViewModel(rule.activity).colorProfile.value)
        // After recreation the screen still marks USA as the selected profile.
        rule.activityRule.scenario.recreate()
        rule.onNode(hasText("USA")).assertIsSelected()
    }

    @Test
    fun shakeItSaysToAddBootsFirstWithAnEmptyCollection() {
        rule.tap("Shake It!")
        rule.onNodeWithText("Add boots first to use Shake It!").assertIsDisplayed()
        // The ✕ control dismisses the empty-collection notice and returns to the home button.
        rule.tap("✕")
        rule.onNodeWithText("Shake It!").assertIsDisplayed()
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun shakeItSpinsOnATapOrAJoltAndEndsOnABootOfTheDay() {
        val sensors = rule.activity.getSystemService(SensorManager::class.java)
        // A shadow accelerometer is registered so the shake screen finds a sensor to listen to.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        rule.addBoots(BootItem(skin = "Caiman", name = "Roper"), BootItem(skin = "Python", name = "Stockman"))
        rule.tap("Shake It!")
        // Sends one reading along the z axis of g times standard gravity to every registered
        // listener.
        fun jolt(g: Float) = rule.runOnUiThread {
            val values = floatArrayOf(0f, 0f, g * SensorManager.GRAVITY_EARTH)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build())
        }
        jolt(2.0f)
        // After a 2 g reading the "Shake your Phone" prompt is still shown.
        rule.onNodeWithText("Shake your Phone").assertIsDisplayed()
        jolt(3.0f)
        rule.waitForText("BOOT OF THE DAY!")
        // Either boot may be chosen, so the check passes if either label is on screen.
        assertTrue(listOf("Caiman / Roper", "Python / Stockman").any { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() })

        // With the clock frozen, 500 ms after Re-Spin the result heading is gone, which shows a
        // new spin is under way; freeing the clock lets it finish.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Re-Spin").performClick()
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("BOOT OF THE DAY!").assertDoesNotExist()
        rule.mainClock.autoAdvance = true
        rule.waitForText("BOOT OF THE DAY!")
        rule.tap("Lets Do It")
        rule.onNodeWithText("Shake It!").assertIsDisplayed()
        rule.tap("Shake It!")
        // A tap on the prompt starts a spin without any sensor event.
        rule.tap("Tap to spin")
        rule.waitForText("BOOT OF THE DAY!")
    }
}
