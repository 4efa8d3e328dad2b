package com.eltanix.bootoftheday

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.eltanix.bootoftheday.model.BootItem
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.robolectric.Shadows.shadowOf

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

fun appRule(): AppRule = createAndroidComposeRule<MainActivity>()

/** The activity's own ViewModel, the one its screens use. */
val AppRule.vm: BootAppViewModel
    get() = ViewModelProvider(activity, BootAppViewModel.factory(activity))[BootAppViewModel::class.java]

/** Clicks the node with this text, or this content description, scrolling it into view first. */
fun AppRule.tap(text: String) {
    val matcher = hasText(text) or hasContentDescription(text)
    if (onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(matcher)
    val node = onAllNodes(matcher)[0]
    try { node.performScrollTo() } catch (_: AssertionError) { }
    node.performClick()
    waitForIdle()
}

fun AppRule.waitForText(text: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Those of [texts] that are on screen, top to bottom. */
fun AppRule.shownInOrder(texts: List<String>): List<String> = texts
    .mapNotNull { t -> onAllNodesWithText(t).fetchSemanticsNodes().firstOrNull()?.let { t to it.boundsInRoot.top } }
    .sortedBy { it.second }.map { it.first }

/** Every text on screen, dialogs included. */
fun AppRule.allTexts(): List<String> =
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
        .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

fun AppRule.back() {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}

/** A small solid JPEG, as the camera or the photo library would hand one back. */
fun jpeg(color: Int, width: Int = 40, height: Int = 30): ByteArray {
    val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    return ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
}

/** Hands [result] back to the activity the app last started for a result, and returns that request. */
fun AppRule.answerLastRequest(resultCode: Int, result: Intent?): Intent {
    val request = shadowOf(activity).nextStartedActivityForResult.intent
    runOnUiThread { shadowOf(activity).receiveResult(request, resultCode, result) }
    waitForIdle()
    return request
}

/** Makes [uri] readable through the content resolver, as the photo library's answer is. */
fun AppRule.pickable(uri: String, bytes: ByteArray): Intent {
    shadowOf(activity.contentResolver).registerInputStream(Uri.parse(uri), ByteArrayInputStream(bytes))
    return Intent().setData(Uri.parse(uri))
}

fun AppRule.addBoots(vararg boots: BootItem) = runOnUiThread {
    boots.forEachIndexed { i, b -> vm.bootRepository.addBoot(b, jpeg(0xFF804020.toInt() + i * 0x101010)) }
}

fun AppRule.screenshot(name: String): File {
    val dir = File(System.getProperty("basedir") ?: ".", "target/screenshots").apply { mkdirs() }
    val bitmap = onRoot().captureToImage().asAndroidBitmap()
    return File(dir, name).also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}
