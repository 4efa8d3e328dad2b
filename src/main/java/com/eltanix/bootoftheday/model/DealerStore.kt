/*
 * Holds one dealer store's location and contact details; address and phone default to empty.
 */
package com.eltanix.bootoftheday.model

data class DealerStore(
    val id: String,
    val name: String,
    val city: String,
    val state: String,
    val latitude: Double,
    val longitude: Double,
    val address: String = "",
    val phone: String = "",
    val email: String? = null
) {
    /**
     * Recomputed on each read, e.g. city Austin and state TX give "Austin, TX".
     */
    val cityStateLine: String get() = "$city, $state"
}
