/*
 * Keeps the pre-order list in a StateFlow and stores it as one JSON string under a single
 * SharedPreferences key, while picture bytes go to a separate image store keyed by item id. The
 * item's imageOnDisk flag records whether that store holds bytes for it. Every change assigns a
 * new list, re-sorts it by delivery date where needed, and then writes the whole list back.
 */
package com.eltanix.bootoftheday.data

import android.content.Context
import android.content.SharedPreferences
import com.eltanix.bootoftheday.model.PreOrderItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PreOrderRepository(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("preorder_storage", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val imageStore = PreOrderImageStore(context)
    /**
     * Gson cannot recover the List element type at runtime, so the TypeToken supplies it.
     */
    private val listType: Type = object : TypeToken<List<PreOrderItem>>() {}.type

    private val _preOrders = MutableStateFlow<List<PreOrderItem>>(emptyList())
    val preOrders: StateFlow<List<PreOrderItem>> = _preOrders.asStateFlow()

    /**
     * Runs in the constructor, so preOrders already holds the stored items when the first caller
     * reads it.
     */
    init { load() }

    fun imageBytes(item: PreOrderItem): ByteArray? =
        if (item.imageOnDisk) imageStore.load(item.id) else null

    private fun load() {
        try {
            val json = prefs.getString(KEY, null)
            if (json == null) {
                _preOrders.value = emptyList()
                return
            }
            // fromJson can yield null, for example for a JSON null, and that case becomes an empty
            // list.
            _preOrders.value = gson.fromJson<List<PreOrderItem>>(json, listType) ?: emptyList()
            sortByDelivery()
        } catch (e: Exception) {
            // Unreadable stored data is discarded
            _preOrders.value = emptyList()
            // Removing the key lets the next load start empty instead of failing on the same data.
            prefs.edit().remove(KEY).apply()
        }
    }

    private fun sortByDelivery() {
        // sortedBy is stable, so items with the same deliveryDate keep their relative order.
        _preOrders.value = _preOrders.value.sortedBy { it.deliveryDate }
    }

    private fun persist() {
        prefs.edit().putString(KEY, gson.toJson(_preOrders.value)).apply()
    }

    fun addPreOrder(item: PreOrderItem, imageBytes: ByteArray?) {
        var stored = item
        // With null or empty bytes, no image is saved and the item's imageOnDisk flag stays as the
        // caller passed it.
        if (imageBytes != null && imageBytes.isNotEmpty()) {
            imageStore.save(imageBytes, item.id)
            stored = item.copy(imageOnDisk = true)
        }
        _preOrders.value = _preOrders.value + stored
        sortByDelivery()
        persist()
    }

    fun update(item: PreOrderItem, newImageBytes: ByteArray? = null) {
        val i = _preOrders.value.indexOfFirst { it.id == item.id }
        // An unknown id changes nothing and saves nothing, its image included.
        if (i < 0) return
        var stored = item
        // Without new bytes, the flag from the caller decides whether an earlier image stays
        // reachable through imageBytes.
        if (newImageBytes != null && newImageBytes.isNotEmpty()) {
            imageStore.save(newImageBytes, item.id)
            stored = item.copy(imageOnDisk = true)
        }
        // The item is replaced at its old index and then re-sorted, because its deliveryDate may
        // have changed.
        _preOrders.value = _preOrders.value.toMutableList().apply { this[i] = stored }
        sortByDelivery()
        persist()
    }

    fun delete(item: PreOrderItem) {
        // The image is deleted by id whether or not the item is listed or has an image.
        imageStore.delete(item.id)
        _preOrders.value = _preOrders.value.filter { it.id != item.id }
        persist()
    }

    fun getById(id: String): PreOrderItem? = _preOrders.value.find { it.id == id }

    companion object {
        private const val KEY = "PreOrderCollection"
    }
}
