/*
 * Draws the roll screen's boot cards and renders a boot as a shareable square PNG. BootCard is a
 * clickable box whose shape, shadow and rim come from the current palette. BootHeroCard loads the
 * boot's stored photo bytes by id and puts two square-cornered BootCards under it, wired to the
 * copy and share callbacks it is given. BootCardRenderer does the work behind those buttons:
 * render loads the same bytes, paints the photo and name onto a bitmap, writes it to a cache file
 * and returns a FileProvider content URI. copyToClipboard and share then hand that URI on.
 */
package com.eltanix.bootoftheday.ui.tools

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.eltanix.bootoftheday.data.BootImageStore
import com.eltanix.bootoftheday.model.BootItem
import com.eltanix.bootoftheday.ui.common.BootPhotoImage
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette
import java.io.File

/**
 * Clickable card of the roll screen. Pixel cards have square corners, a glowing card casts a cyan
 * shadow, and cyanBorder swaps the muted rim for a cyan one.
 */
@Composable
fun BootCard(
    modifier: Modifier = Modifier,
    pixel: Boolean = false,
    glow: Boolean = false,
    cyanBorder: Boolean = false,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    val p = LocalAbaPalette.current
    // One shape drives the shadow, the background and the border, so all three keep the same
    // corners.
    val shape = if (pixel) RectangleShape else RoundedCornerShape(12.dp)
    // The caller's modifier comes first, and the shadow is added before the background and border
    // so it is drawn beneath them.
    Box(
        modifier
            .then(if (glow) Modifier.shadow(10.dp, shape, ambientColor = p.cyan, spotColor = p.cyan) else Modifier)
            .background(p.brownDarkest.copy(alpha = 0.85f), shape)
            .border(2.dp, if (cyanBorder) p.cyan else p.muted.copy(alpha = 0.6f), shape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { content() }
}

/** The rolled boot: label, photo (or the placeholder) at [size] dp, name, and copy and share buttons. */
@Composable
fun BootHeroCard(
    boot: BootItem,
    label: String,
    size: Int,
    toClipboard: () -> Unit,
    onShare: () -> Unit,
) {
    val p = LocalAbaPalette.current
    val context = LocalContext.current
    // Keyed on the boot id, so the store is read once per boot during composition rather than on
    // every recomposition, and again only when a different boot is shown.
    val bytes = remember(boot.id) { BootImageStore(context).load(boot.id) }
    Column(
        Modifier
            .fillMaxWidth()
            .background(p.brownDarkest.copy(alpha = 0.85f))
            .border(2.dp, p.cyan)
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(label, color = p.cyan, fontFamily = FontFamily.Monospace, fontSize = 10.sp, letterSpacing = 2.sp)
        BootPhotoImage(bytes, Modifier.size(size.dp))
        // A blank name falls back to "Boot", the same rule render uses when it draws the name.
        Text(boot.displayName.ifBlank { "Boot" }, color = p.text, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each label is paired with its callback, so COPY calls toClipboard and SHARE calls
            // onShare, in that order from left to right.
            for ((word, action) in listOf("COPY" to toClipboard, "SHARE" to onShare)) {
                BootCard(pixel = true, onClick = action) {
                    Text(word, Modifier.padding(12.dp, 8.dp), color = p.text, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/** Renders a boot card (photo and name) to a PNG in the cache and hands it on through the FileProvider. */
object BootCardRenderer {
    /**
     * Side length in pixels of a shared image; a copy uses whatever size the caller passes
     * instead.
     */
    private const val SHARE_SIZE = 1080

    /** Puts a content URI of a [size] by [size] card image on the clipboard. */
    fun copyToClipboard(context: Context, boot: BootItem, size: Int) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // render runs synchronously on the calling thread, and the clip holds only the content
        // URI, not the image bytes.
        clipboard.setPrimaryClip(ClipData.newUri(context.contentResolver, "Boot card", render(context, boot, size, "copied")))
    }

    /** Sends the card image with ACTION_SEND through the system chooser. */
    fun share(context: Context, boot: BootItem) {
        // The read-grant flag lets the receiving app open the FileProvider URI, which it could not
        // read otherwise.
        val send = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, render(context, boot, SHARE_SIZE, "shared"))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, "Share boot"))
    }

    /**
     * Builds a size by size bitmap, draws the cropped photo and the name band, and writes it to
     * cacheDir/boot_cards/boot_card_<purpose>.png before returning its content URI.
     */
    private fun render(context: Context, boot: BootItem, size: Int, purpose: String): Uri {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The whole canvas is filled first, so it stays one solid colour wherever no photo is
        // drawn.
        canvas.drawColor(0xFF1E1206.toInt())
        // The photo is centre-cropped into the square above the name band.
        val band = size / 6
        // The photo is skipped when the store has no bytes for this id or when BitmapFactory
        // cannot decode them, because either step then yields null and the let block does not run.
        BootImageStore(context).load(boot.id)?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.let { photo ->
            val target = Rect(0, 0, size, size - band)
            // Picks the largest source region with the target's aspect ratio. For size 1080 the
            // band is 180 and the target is 1080 by 900; a 4000 by 3000 photo gives w = min(4000,
            // 3000*1080/900 = 3600) = 3600 and h = min(3000, 4000*900/1080 = 3333) = 3000, so src
            // is (200, 0, 3800, 3000).
            val w = minOf(photo.width, photo.height * target.width() / target.height())
            val h = minOf(photo.height, photo.width * target.height() / target.width())
            val src = Rect((photo.width - w) / 2, (photo.height - h) / 2, (photo.width + w) / 2, (photo.height + h) / 2)
            // Filtering smooths the photo as it is scaled into the target rectangle.
            canvas.drawBitmap(photo, src, target, Paint(Paint.FILTER_BITMAP_FLAG))
            // The decoded photo is freed once it has been drawn, since only the card bitmap is
            // needed after this.
            photo.recycle()
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFF5EFE6.toInt()
            // The text is 45% of the band height; at 1080 the band is 180, so the text size is 81
            // px.
            textSize = band * 0.45f
            textAlign = Paint.Align.CENTER
        }
        // The baseline sits 35% of the band above the bottom edge, at 1080 - 63 = 1017 for size
        // 1080, and CENTER alignment centres the text on x = size / 2.
        canvas.drawText(boot.displayName.ifBlank { "Boot" }, size / 2f, size - band * 0.35f, paint)
        // One file per purpose, so a share does not overwrite the card on the clipboard.
        val file = File(context.cacheDir, "boot_cards/boot_card_$purpose.png").apply { parentFile?.mkdirs() }
        // PNG is lossless, so the quality argument has no effect on the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        bitmap.recycle()
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority.
        return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }
}
