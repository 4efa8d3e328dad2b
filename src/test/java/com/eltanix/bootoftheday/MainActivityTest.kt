package com.eltanix.bootoftheday

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import com.eltanix.bootoftheday.model.BootItem
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowComposeWindowCapture::class], instrumentedPackages = ["androidx.compose.ui.test.android"])
class MainActivityTest {
    @get:Rule
    val rule = appRule()

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun startsOnHomeWithTheBootTotal() {
        rule.addBoots(BootItem(skin = "Ostrich FQ"), BootItem(skin = "Caiman"), BootItem(skin = "Python", excludedFromBootTotal = true))
        rule.onNodeWithText("2").assertIsDisplayed()
        rule.onNodeWithText("Shake It!").assertIsDisplayed()
        assertTrue(rule.screenshot("home.png").length() > 0)
    }

    @Test
    fun everyHomeLinkOpensItsScreen() {
        for ((link, title) in listOf(
            "Shake It!" to "Add boots first to use Shake It!",
            "Add Boots" to "Add a boot to your collection",
            "Collection" to "No boots yet",
            "Pre-Orders" to "No pre-orders yet",
            "Tools" to "Plan a Boot Trip",
        )) {
            rule.tap(link)
            rule.onNodeWithText(title).assertIsDisplayed()
            rule.back()
        }
        rule.tap("Settings")
        rule.onNodeWithText("Profiles").assertIsDisplayed()
    }
}
