/*
 * Turns a Bitmap or raw picked image bytes into JPEG bytes whose longest edge is at most 1600
 * pixels. Picked bytes are first decoded at a power-of-two sample size, which keeps the decoded
 * bitmap small. That bitmap is then scaled exactly, compressed, and recycled.
 */
package com.eltanix.bootoftheday.logic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/**
 * Produces reasonably sized JPEG bytes for storage.
 * Capped longest edge + JPEG quality reduce size.
 */
object ImageCompression {

    private const val maxDimension = 1600
    /**
     * JPEG quality on Bitmap.compress's 0 to 100 scale.
     */
    private const val jpegQuality = 85

    fun jpegBytesFromBitmap(source: Bitmap): ByteArray {
        val scaled = scaleDown(source)
        val out = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out)
        // Only the scaled copy is recycled, so the caller's source bitmap stays usable.
        if (scaled != source) {
            scaled.recycle()
        }
        return out.toByteArray()
    }

    fun jpegBytesFromPicked(data: ByteArray): ByteArray? {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeByteArray(data, 0, data.size, opts)
        opts.inSampleSize = computeInSampleSize(opts, maxDimension, maxDimension)
        opts.inJustDecodeBounds = false
        // Undecodable data returns null here.
        val bmp = BitmapFactory.decodeByteArray(data, 0, data.size, opts) ?: return null
        val compressed = jpegBytesFromBitmap(bmp)
        bmp.recycle()
        return compressed
    }

    private fun scaleDown(b: Bitmap): Bitmap {
        val w = b.width
        val h = b.height
        val maxSide = maxOf(w, h)
        if (maxSide <= maxDimension) return b
        // For 4000x3000, scale is 0.4, which gives 1600x1200.
        val scale = maxDimension.toFloat() / maxSide
        val nw = (w * scale).toInt().coerceAtLeast(1)
        // coerceAtLeast keeps very thin images from reaching a zero dimension.
        val nh = (h * scale).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(b, nw, nh, true)
    }

    private fun computeInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        var inSampleSize = 1
        val height = options.outHeight
        val width = options.outWidth
        if (height > reqHeight || width > reqWidth) {
            val halfH = height / 2
            val halfW = width / 2
            // The factor doubles while half the image still exceeds the target on both sides. For
            // 8000x6000 it stops at 2, which decodes about 4000x3000, and scaleDown finishes the
            // job. For 4000x3000 it stays 1.
            while (halfH / inSampleSize >= reqHeight && halfW / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize.coerceAtLeast(1)
    }
}
