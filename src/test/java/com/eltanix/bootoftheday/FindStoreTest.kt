/*
 * Drives the store finder from the Tools screen, with the device location supplied through shadow
 * permission and location-manager calls. With a location, the dealers are ordered by distance and
 * the radius menu hides those farther away. Without one, the app asks for fine location, lists
 * every store by name, shows no mileage, and ignores the radius. shownInOrder reads which dealer
 * names are on screen and in what vertical order.
 */
package com.eltanix.bootoftheday

import android.Manifest
import android.location.Location
import android.location.LocationManager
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
class FindStoreTest {
    @get:Rule
    val rule = appRule()

    /**
     * The sample dealers in alphabetical order, which is also the order expected when no location
     * is known.
     */
    private val dealers = listOf(
        "Alamo Test Saddlery", "Desert Mock Mercantile", "Mile High Example Outfitters",
        "Music Row Placeholder Boots", "Sample Boots", "Trinity Demo Western Wear",
    )

    private fun shownDealers() = rule.shownInOrder(dealers)

    private fun openFinder() {
        rule.tap("Tools")
        rule.tap("Find Store by Me")
    }

    @Test
    fun listsTheSampleDealersNearestFirstAndTheRadiusDropsTheFarOnes() {
        // The permission has to be granted and the GPS provider enabled before the simulated fix
        // can reach the app.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = rule.activity.getSystemService(LocationManager::class.java)!!
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.2672 // Austin, TX
            longitude = -97.7431
            time = System.currentTimeMillis()
        })
        openFinder()
        rule.onNodeWithText("Nearest stores first.").assertIsDisplayed()
        // The nearest three in order, with Sample Boots at the simulated point itself, so it shows
        // 0.0 mi.
        assertEquals(listOf("Sample Boots", "Alamo Test Saddlery", "Trinity Demo Western Wear"), shownDealers().take(3))
        rule.onNodeWithText("0.0 mi").assertIsDisplayed()
        rule.onNodeWithText("hello@sampleboots.example").assertIsDisplayed()

        // The radius button's label shows the current choice, so the next tap opens the menu by
        // its new text.
        rule.tap("Radius: Unlimited")
        rule.tap("100 miles")
        assertEquals(listOf("Sample Boots", "Alamo Test Saddlery"), shownDealers())
        rule.tap("Radius: 100 miles")
        rule.tap("20 miles")
        assertEquals(listOf("Sample Boots"), shownDealers())

        // The new fix is read only when the finder is opened again, hence the back and reopen
        // before filtering.
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 47.6062 // Seattle, WA
            longitude = -122.3321
            time = System.currentTimeMillis()
        })
        rule.back()
        rule.tap("Find Store by Me")
        rule.tap("Radius: Unlimited")
        rule.tap("200 miles")
        rule.onNodeWithText("No stores within 200 miles.").assertIsDisplayed()
        assertEquals(emptyList<String>(), shownDealers())
    }

    @Test
    fun withoutALocationItAsksForItAndListsEveryStoreByName() {
        openFinder()
        // Opening the finder without the grant makes the app request fine location.
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(rule.activity).lastRequestedPermission.requestedPermissions)
        rule.onNodeWithText("Location unavailable: stores are listed by name.").assertIsDisplayed()
        rule.tap("Radius: Unlimited")
        rule.tap("20 miles")
        // Even with 20 miles chosen, at least the first four stores still appear in name order, so
        // the radius has no effect without a location.
        assertEquals(dealers.take(4), shownDealers().take(4))
        assertTrue(rule.allTexts().none { it.endsWith(" mi") })
    }
}
