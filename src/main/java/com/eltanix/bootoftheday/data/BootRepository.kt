/*
 * Keeps the boot collection as a StateFlow whose list is mirrored as JSON in preferences, with
 * image bytes stored separately through BootImageStore keyed by boot id. The list is loaded once
 * at construction. Each mutating call builds a new list, publishes it and then persists the whole
 * list, so observers get a new list instance every time. An item's imageOnDisk flag marks whether
 * a file was written for it.
 */
package com.eltanix.bootoftheday.data

import android.content.Context
import com.eltanix.bootoftheday.logic.BootCatalog
import com.eltanix.bootoftheday.model.BootItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BootRepository(context: Context) {
    private val prefs = context.getSharedPreferences("boot_storage", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val imageStore = BootImageStore(context)
    private val listType: Type = object : TypeToken<List<BootItem>>() {}.type

    private val _boots = MutableStateFlow<List<BootItem>>(emptyList())
    val boots: StateFlow<List<BootItem>> = _boots.asStateFlow()

    init {
        load()
    }

    /**
     * Boots flagged excludedFromBootTotal stay in the list but are not counted, so three boots
     * with one flagged give 2.
     */
    val bootTotalCount: Int
        get() = _boots.value.count { !it.excludedFromBootTotal }

    fun imageBytes(boot: BootItem): ByteArray? =
        if (boot.imageOnDisk) {
            imageStore.load(boot.id)
        } else {
            null
        }

    private fun load() {
        try {
            val json = prefs.getString(KEY, null)
            _boots.value = if (json == null) {
                emptyList()
            } else {
                gson.fromJson<List<BootItem>>(json, listType).orEmpty()
            }
        } catch (_: Exception) {
            // Unreadable JSON resets the list to empty and removes the stored key, so the bad
            // value is not parsed again on the next start.
            _boots.value = emptyList()
            prefs.edit().remove(KEY).apply()
        }
    }

    private fun persist() {
        prefs.edit().putString(KEY, gson.toJson(_boots.value)).apply()
    }

    fun addBoot(boot: BootItem, imageBytes: ByteArray?) {
        var b = boot
        // Null or empty bytes write no file and leave imageOnDisk as it came in the passed item.
        if (imageBytes != null && imageBytes.isNotEmpty()) {
            imageStore.save(imageBytes, b.id)
            b = b.copy(imageOnDisk = true)
        }
        _boots.value = _boots.value + b
        persist()
    }

    fun updateBoot(boot: BootItem, newImageBytes: ByteArray? = null) {
        val i = _boots.value.indexOfFirst { it.id == boot.id }
        // An id not in the list is ignored and nothing is written.
        if (i < 0) return
        var b = boot
        if (newImageBytes != null && newImageBytes.isNotEmpty()) {
            imageStore.save(newImageBytes, b.id)
            b = b.copy(imageOnDisk = true)
        }
        val next = _boots.value.toMutableList()
        // Only updates pass the outfit colors through normalizedOutfitTags before storing.
        next[i] = b.copy(outfitMatchColors = BootCatalog.normalizedOutfitTags(b.outfitMatchColors))
        _boots.value = next
        persist()
    }

    fun deleteBoot(boot: BootItem) {
        imageStore.delete(boot.id)
        _boots.value = _boots.value.filter { it.id != boot.id }
        persist()
    }

    fun clearAll() {
        _boots.value.forEach { imageStore.delete(it.id) }
        _boots.value = emptyList()
        persist()
    }

    companion object {
        private const val KEY = "BootCollection"
    }
}
