/*
 * Records one pre-order's store, price, deposit and times. The id defaults to a new random UUID
 * and createdAt to the time the object is constructed.
 */
package com.eltanix.bootoftheday.model

import java.util.UUID

data class PreOrderItem(
    val id: String = UUID.randomUUID().toString(),
    val storeName: String,
    /** Total price. */
    val price: Double,
    /** Amount paid as the deposit. */
    val deposit: Double,
    val dateOrdered: Long,
    val deliveryDate: Long,
    val imageOnDisk: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
) {
    /**
     * Recomputed on each read, e.g. price 120.0 minus deposit 30.0 gives 90.0.
     */
    val balance: Double get() = price - deposit
}
