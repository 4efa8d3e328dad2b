package com.eltanix.bootoftheday

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.eltanix.bootoftheday.model.BootItem
import java.io.ByteArrayOutputStream
import java.io.File

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

fun appRule(): AppRule = createAndroidComposeRule<MainActivity>()

/** The activity's own ViewModel, the one its screens use. */
val AppRule.vm: BootAppViewModel
    get() = ViewModelProvider(activity, BootAppViewModel.factory(activity))[BootAppViewModel::class.java]

fun AppRule.tap(text: String) {
    onNodeWithText(text).performScrollToIfScrollable().performClick()
    waitForIdle()
}

private fun androidx.compose.ui.test.SemanticsNodeInteraction.performScrollToIfScrollable() =
    try { performScrollTo() } catch (_: AssertionError) { this }

fun AppRule.waitForText(text: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.back() {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}

/** A small solid JPEG, as the camera or the photo library would hand one back. */
fun jpeg(color: Int, width: Int = 40, height: Int = 30): ByteArray {
    val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    return ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
}

fun AppRule.addBoots(vararg boots: BootItem) = runOnUiThread {
    boots.forEachIndexed { i, b -> vm.bootRepository.addBoot(b, jpeg(0xFF804020.toInt() + i * 0x101010)) }
}

fun AppRule.screenshot(name: String): File {
    val dir = File(System.getProperty("basedir") ?: ".", "target/screenshots").apply { mkdirs() }
    val bitmap = onRoot().captureToImage().asAndroidBitmap()
    return File(dir, name).also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}
