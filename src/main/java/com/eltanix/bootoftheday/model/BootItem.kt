package com.eltanix.bootoftheday.model

import java.util.UUID

/**
 * Title uses skin + name.
 * [purchasedFromStore] / [price] are optional.
 */
data class BootItem(
    val id: String = UUID.randomUUID().toString(),
    val skin: String = "",
    /** Model / boot name. */
    val name: String = "",
    val imageOnDisk: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    /** When true, this boot is not counted in the boot total. */
    val excludedFromBootTotal: Boolean = false,
    val purchasedFromStore: String = "",
    val price: Double? = null,
    /** Colors picked in outfit matches. */
    val outfitMatchColors: List<String> = emptyList(),
) {
    /**
     * Blank parts are dropped, so skin "Ostrich" with no name gives "Ostrich", and both give
     * "Ostrich / Roper". The result is empty when both are blank.
     */
    val displayName: String
        get() = listOf(skin, name)
            .filter { it.isNotBlank() }
            .joinToString(" / ")
}
