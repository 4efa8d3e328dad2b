/*
 * Loads the dealer list from a bundled JSON asset once per process and caches it. The volatile
 * field allows a check without the lock, and the synchronized block makes concurrent first callers
 * parse the asset only once.
 */
package com.eltanix.bootoftheday.data

import android.content.Context
import com.eltanix.bootoftheday.model.DealerStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object DealerDirectory {
    @Volatile
    private var cached: List<DealerStore>? = null
    private val gson = Gson()
    private val listType: Type = object : TypeToken<List<DealerStore>>() {}.type

    fun allStores(context: Context): List<DealerStore> {
        cached?.let { return it }
        return synchronized(this) {
            cached ?: run {
                try {
                    context.assets.open("anderson_bean_dealers.json").bufferedReader().use { it.readText() }
                        .let { gson.fromJson<List<DealerStore>>(it, listType).orEmpty() }
                        .also { cached = it }
                } catch (_: Exception) {
                    // A failed read or parse returns an empty list without caching it, so the next
                    // call tries the asset again.
                    emptyList()
                }
            }
        }
    }

    fun sortedStoreNames(context: Context): List<String> =
        allStores(context).map { it.name }.toSet().sortedWith(String.CASE_INSENSITIVE_ORDER)
}
