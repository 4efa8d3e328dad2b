package com.eltanix.bootoftheday.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Semantic color palette for a [ColorProfile].
 */
data class AbaPalette(
    val leatherBrown: Color,          // background
    val warmTan: Color,               // primary accent
    val cream: Color,                 // content on background / surface
    val saddleBrown: Color,           // secondary
    val darkBrown: Color,             // surface / on-primary
    val findStoreBackground: Color,

    // gradient tones for the bubble brushes (top / bottom; the base color is the middle)
    val saddleBrownLight: Color, val saddleBrownDark: Color,
    val darkBrownLight: Color, val darkBrownDark: Color,
    val warmTanLight: Color, val warmTanDark: Color
) {
    // Tool screen tones, the same in every profile: the light blue tool cards carry the two browns,
    // and the other tones sit on the leather backdrop.
    val mutedBlue: Color get() = Color(0xFFB9CBDD)
    val brownDarkest: Color get() = Color(0xFF1E1206)
    val brownDark: Color get() = Color(0xFF3B2614)
    val mutedText: Color get() = Color(0xFFC9B79C)
    val cyan: Color get() = Color(0xFF5CE1E6)
    val muted: Color get() = Color(0xFFBFAF98)
    val text: Color get() = Color(0xFFF5EFE6)
    val amber: Color get() = Color(0xFFFFC145)

    /**
     * A new brush is built on every read. The stops run light, base, dark from top to bottom.
     */
    val saddleBrownBubble: Brush
        get() = Brush.verticalGradient(listOf(saddleBrownLight, saddleBrown, saddleBrownDark))

    /**
     * Same three-stop layout: the light tone at the top and the dark tone at the bottom.
     */
    val darkBrownBubble: Brush
        get() = Brush.verticalGradient(listOf(darkBrownLight, darkBrown, darkBrownDark))

    /**
     * Editing any of the three warmTan fields changes this gradient.
     */
    val warmTanBubble: Brush
        get() = Brush.verticalGradient(listOf(warmTanLight, warmTan, warmTanDark))
}
