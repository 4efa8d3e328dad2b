/*
 * Checks the repositories and helpers directly against the application context, with no UI
 * involved. Persistence is checked by building a second repository on the same context and reading
 * back what the first one stored. Other cases cover malformed stored JSON, delivery-date ordering
 * with a negative balance, the 1600-pixel image cap, and the rules for dealer name sorting and
 * colour-profile lookup.
 */
package com.eltanix.bootoftheday

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.eltanix.bootoftheday.data.BootRepository
import com.eltanix.bootoftheday.data.DealerDirectory
import com.eltanix.bootoftheday.data.PreOrderRepository
import com.eltanix.bootoftheday.logic.ImageCompression
import com.eltanix.bootoftheday.model.BootItem
import com.eltanix.bootoftheday.model.PreOrderItem
import com.eltanix.bootoftheday.ui.theme.ColorProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DataTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun bootsPersistCountWithoutExcludedAndUpdatesNeverInsert() {
        val repo = BootRepository(context)
        val kept = BootItem(skin = "Caiman")
        // An empty byte array stores the boot without a photo, so imageOnDisk is false.
        repo.addBoot(kept, ByteArray(0))
        repo.addBoot(BootItem(skin = "Python", excludedFromBootTotal = true), jpeg(Color.RED))
        assertFalse(repo.boots.value.first().imageOnDisk)
        // "Navy", "navy" and "Navy" collapse to a single "Navy", so duplicates are dropped
        // regardless of case and the first spelling is kept.
        repo.updateBoot(kept.copy(outfitMatchColors = listOf("Navy", "navy", "Navy")))
        // An update whose id is unknown adds nothing, so the reloaded list still holds just the
        // two boots.
        repo.updateBoot(BootItem(skin = "Stranger"))

        val reloaded = BootRepository(context)
        assertEquals(listOf("Caiman", "Python"), reloaded.boots.value.map { it.skin })
        assertEquals(listOf("Navy"), reloaded.boots.value.first().outfitMatchColors)
        // The total is 1 because the Python boot is excluded from it.
        assertEquals(1, reloaded.bootTotalCount)
        assertTrue(reloaded.imageBytes(reloaded.boots.value[1])!!.isNotEmpty())
        reloaded.clearAll()
        assertTrue(BootRepository(context).boots.value.isEmpty())
    }

    @Test
    fun unreadableStoredListsStartEmpty() {
        // These preference files and keys hold the two lists; malformed JSON in either one loads
        // as an empty list instead of throwing.
        context.getSharedPreferences("boot_storage", Context.MODE_PRIVATE).edit().putString("BootCollection", "{not json").commit()
        context.getSharedPreferences("preorder_storage", Context.MODE_PRIVATE).edit().putString("PreOrderCollection", "[1,").commit()
        assertTrue(BootRepository(context).boots.value.isEmpty())
        assertTrue(PreOrderRepository(context).preOrders.value.isEmpty())
    }

    @Test
    fun preOrdersStaySortedByDeliveryAndIgnoreUnknownIds() {
        val repo = PreOrderRepository(context)
        // A deposit above the price is accepted, and the balance is price minus deposit: 500 - 600
        // = -100.
        val late = PreOrderItem(storeName = "Late", price = 500.0, deposit = 600.0, dateOrdered = 1, deliveryDate = 300)
        repo.addPreOrder(late, jpeg(Color.BLUE))
        // A pre-order can be added with no image at all.
        repo.addPreOrder(PreOrderItem(storeName = "Early", price = 1.0, deposit = 0.0, dateOrdered = 1, deliveryDate = 100), null)
        assertEquals(listOf("Early", "Late"), repo.preOrders.value.map { it.storeName })
        // Moving Late's delivery to 50, before Early's 100, reorders the list so Late comes first.
        repo.update(repo.getById(late.id)!!.copy(deliveryDate = 50))
        repo.update(PreOrderItem(storeName = "Ghost", price = 0.0, deposit = 0.0, dateOrdered = 0, deliveryDate = 0))

        val reloaded = PreOrderRepository(context)
        assertEquals(listOf("Late", "Early"), reloaded.preOrders.value.map { it.storeName })
        assertEquals(-100.0, reloaded.getById(late.id)!!.balance, 0.0)
        reloaded.delete(reloaded.getById(late.id)!!)
        assertNull(PreOrderRepository(context).getById(late.id))
    }

    @Test
    fun picturesAreCappedAt1600AndNonImagesGiveNothing() {
        // A 4000 by 3000 picture is scaled to 1600 by 1200, so the longer side is capped at 1600
        // and the aspect ratio is kept.
        val bytes = ImageCompression.jpegBytesFromPicked(jpeg(Color.GREEN, 4000, 3000))!!
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(1600 to 1200, decoded.width to decoded.height)
        assertNull(ImageCompression.jpegBytesFromPicked("not an image".toByteArray()))
    }

    @Test
    fun dealerNamesAreSortedAndProfilesFallBackToBootOg() {
        assertEquals(6, DealerDirectory.allStores(context).size)
        // Names are sorted without regard to case.
        assertEquals(DealerDirectory.allStores(context).map { it.name }.sortedBy { it.lowercase() }, DealerDirectory.sortedStoreNames(context))
        assertEquals(ColorProfile.BLACK_OUT, ColorProfile.fromRaw("blackOut"))
        // Lookup is case-sensitive: "blackOut" matches BLACK_OUT, while "BlackOut" and null both
        // fall back to BOOT_OG.
        assertEquals(ColorProfile.BOOT_OG, ColorProfile.fromRaw("BlackOut"))
        assertEquals(ColorProfile.BOOT_OG, ColorProfile.fromRaw(null))
    }
}
