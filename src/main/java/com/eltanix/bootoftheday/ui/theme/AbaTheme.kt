/*
 * Maps each ColorProfile to a fixed AbaPalette and declares the composition local through which a
 * palette reaches composables. paletteFor is a pure when over the three profiles and builds a new
 * palette on each call, while the local has no default value, so an enclosing theme must provide a
 * palette before any composable reads it.
 */
package com.eltanix.bootoftheday.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Being static, a change to the provided palette recomposes everything under the provider rather
 * than only the readers, which suits a value that changes only when the profile does.
 */
val LocalAbaPalette = staticCompositionLocalOf<AbaPalette> {
    // Reading the local outside any provider throws IllegalStateException with this message
    // instead of falling back to a palette.
    error("AbaPalette not provided")
}

/**
 * The when is exhaustive over the enum, so a new profile without a branch fails to compile; in
 * every branch each Light/Dark pair brackets its base color in the bubble gradients.
 */
fun paletteFor(profile: ColorProfile): AbaPalette = when (profile) {
    // Boot OG
    ColorProfile.BOOT_OG -> AbaPalette(
        leatherBrown = Color(0xFF594A38),
        warmTan = Color(0xFFD9B88C),
        cream = Color(0xFFFAF2E0),
        saddleBrown = Color(0xFF8C592E),
        darkBrown = Color(0xFF38240D),
        findStoreBackground = Color(0xFFFCF7ED),
        saddleBrownLight = Color(0xFFA66B3D),
        saddleBrownDark = Color(0xFF73471F),
        darkBrownLight = Color(0xFF52331F),
        darkBrownDark = Color(0xFF24170D),
        warmTanLight = Color(0xFFF2D1A6),
        warmTanDark = Color(0xFFB8996B),
    )
    // USA
    ColorProfile.USA -> AbaPalette(
        leatherBrown = Color(0xFF060055),
        warmTan = Color(0xFFF0E4E1),
        cream = Color(0xFFFFFFFD),
        saddleBrown = Color(0xFFCE0F0F),
        darkBrown = Color(0xFF06257E),
        findStoreBackground = Color(0xFFFFFFFD),
        saddleBrownLight = Color(0xFFE64646),
        saddleBrownDark = Color(0xFFA50707),
        darkBrownLight = Color(0xFF1E46A0),
        darkBrownDark = Color(0xFF020032),
        warmTanLight = Color(0xFFFFFFFF),
        warmTanDark = Color(0xFFDCC8C3),
    )
    // Black Out
    ColorProfile.BLACK_OUT -> AbaPalette(
        cream = Color(0xFFF8F8F8),
        leatherBrown = Color(0xFF060606),
        warmTan = Color(0xFFA0A0A0),
        findStoreBackground = Color(0xFFFAFAFA),
        saddleBrown = Color(0xFF6E6E6E),
        darkBrown = Color(0xFF161616),
        saddleBrownLight = Color(0xFFA0A0A0),
        saddleBrownDark = Color(0xFF373737),
        darkBrownLight = Color(0xFF2A2A2A),
        darkBrownDark = Color(0xFF020202),
        warmTanLight = Color(0xFFFFFFFF),
        warmTanDark = Color(0xFF737373),
    )
}
