package com.eltanix.bootoftheday.ui.theme

/**
 * Selectable color profiles. [raw] is the stored value; unknown values
 * fall back to [BOOT_OG].
 */
enum class ColorProfile(val raw: String, val displayName: String) {
    BOOT_OG("bootOG", "Boot OG"),
    USA("usa", "USA"),
    BLACK_OUT("blackOut", "Black Out");

    companion object {
        /**
         * A null, unknown or differently cased string returns BOOT_OG. Only raw is matched, never
         * displayName or the constant name.
         */
        fun fromRaw(raw: String?): ColorProfile =
            entries.firstOrNull { it.raw == raw } ?: BOOT_OG
    }
}
