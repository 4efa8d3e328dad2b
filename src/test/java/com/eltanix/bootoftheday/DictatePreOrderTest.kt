/*
 * Drives the Pre-Orders dictate screen. Whether Speak is offered depends on the package manager
 * listing an activity for the speech-recognition intent. Each spoken answer is fed back as the
 * result of the last started request, so each Speak tap needs its own answer. The scenario runs
 * from cancelled and blank results through to a parsed note that is saved and then shown in the
 * pre-order list.
 */
package com.eltanix.bootoftheday

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.speech.RecognizerIntent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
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
class DictatePreOrderTest {
    @get:Rule
    val rule = appRule()

    private fun openDictate() {
        rule.tap("Pre-Orders")
        rule.tap("Dictate")
    }

    /**
     * Wraps the given texts as the recogniser's result list and returns the request the app had
     * started.
     */
    private fun heard(resultCode: Int, vararg texts: String): Intent =
        rule.answerLastRequest(resultCode, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(*texts)))

    @Test
    fun aDictatedNoteEndsAsASavedPreOrder() {
        // The device's speech recogniser, as the package manager lists it.
        val recogniser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.speech"; name = "Recognizer" } }
        // With this entry registered the app finds a recogniser and shows Speak; the second test
        // registers nothing.
        shadowOf(rule.activity.packageManager).addResolveInfoForIntent(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser)
        openDictate()

        rule.tap("Speak")
        // A cancelled result still lets the request be checked: free-form model and the en-US
        // language.
        val request = heard(Activity.RESULT_CANCELED)
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.action)
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL))
        assertEquals("en-US", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        rule.tap("Speak")
        // A blank result produces no parsed pre-order, so no save button appears.
        heard(Activity.RESULT_OK, " ")
        rule.onNodeWithText("Save Pre-Order").assertDoesNotExist()

        rule.tap("Speak")
        // Two alternatives come back; only the first has amounts, giving a deposit of 150, a price
        // of 600 and a balance of 600 - 150 = 450.
        heard(Activity.RESULT_OK, "Ordered from Sample Boots, $150 deposit, total 600", "Ordered from Sample Boots")
        rule.onNodeWithText("Price $600.00  ·  Deposit $150.00").assertIsDisplayed()
        assertTrue(rule.allTexts().any { it.endsWith("Balance now: $450.00.") })
        rule.tap("Save Pre-Order")

        val saved = rule.vm.preOrderRepository.preOrders.value.single()
        assertEquals(Triple("Sample Boots", 600.0, 150.0), Triple(saved.storeName, saved.price, saved.deposit))
        rule.onNodeWithText("Balance $450.00").assertIsDisplayed()
        // Back returns to the list, where the saved store and its balance are shown.
        rule.back()
        rule.onNodeWithText("Sample Boots").assertIsDisplayed()
        rule.onNodeWithText("Balance $450.00").assertIsDisplayed()
    }

    @Test
    fun withoutARecogniserItSaysSpeechIsNotAvailable() {
        openDictate()
        // With no recogniser listed, the screen shows this notice instead of a Speak button.
        rule.onNodeWithText("Speech input is not available on this device.").assertIsDisplayed()
        rule.onNodeWithText("Speak").assertDoesNotExist()
    }
}
