/*
 * Pairs a dealer store with its distance in miles, or null when unknown.
 */
package com.eltanix.bootoftheday.model

data class DealerStoreResult(
    val store: DealerStore,
    val distanceMiles: Double?
)
