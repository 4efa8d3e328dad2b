/*
 * Holds every navigation route name as a string constant. EDIT_BOOT and PRE_ORDER_DETAIL are
 * patterns with a braced argument slot, and the two helper functions build concrete routes for
 * them. Each helper must keep the same prefix as its pattern.
 */
package com.eltanix.bootoftheday.navigation

object Routes {
    const val HOME       = "home"
    const val SETTINGS   = "settings"
    const val ADD_BOOT   = "add_boot"
    const val COLLECTION = "collection"
    const val BEAN_DETECTOR = "bean_detector"
    const val ROLL_WITH_IT = "roll_with_it"
    const val SHAKE_IT = "shake_it"
    const val DECODE_BOOTCODE = "decode_bootcode"
    const val MATCH_OUTFIT = "match_outfit"
    const val PRE_ORDERS = "pre_orders"
    /**
     * The {id} segment is the argument slot that preOrderDetail fills in.
     */
    const val PRE_ORDER_DETAIL = "pre_order_detail/{id}"
    const val PRE_ORDER_ADD = "pre_order_add"
    const val PRE_ORDER_SEARCH = "pre_order_search"
    const val EDIT_BOOT = "edit_boot/{bootId}"

    // helpers that fill in the route arguments
    fun editBoot(bootId: String): String = "edit_boot/$bootId"
    /**
     * For example, preOrderDetail("42") gives "pre_order_detail/42", and editBoot("7") gives
     * "edit_boot/7".
     */
    fun preOrderDetail(id: String): String = "pre_order_detail/$id"

    const val PRE_ORDER_UPCOMING = "pre_order_upcoming"
    const val PLAN_TRIP = "plan_trip"
    const val SHOPPING_LIST = "shopping_list"
    const val TOOLS = "tools"
    const val DICTATE_PRE_ORDER = "dictate_pre_order"
    const val DEVICE_CLOCK = "device_clock"
}
