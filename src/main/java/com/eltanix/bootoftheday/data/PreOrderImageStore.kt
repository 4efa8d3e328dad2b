/*
 * Stores pre-order images in the same way as the boot image store, but in a preorder_images
 * folder: one file per id named id.jpg, overwritten on save, and read back as null when missing.
 */
package com.eltanix.bootoftheday.data

import android.content.Context
import java.io.File

class PreOrderImageStore(context: Context) {
    private val dir: File = File(context.filesDir, "preorder_images").also { it.mkdirs() }
    fun fileFor(id: String): File = File(dir, "$id.jpg")
    fun save(bytes: ByteArray, id: String) {
        fileFor(id).writeBytes(bytes)
    }

    fun load(id: String): ByteArray? {
        val f = fileFor(id)
        return if (f.exists()) f.readBytes() else null
    }

    fun delete(id: String) {
        fileFor(id).delete()
    }
}
