/*
 * Wraps content in the app's Material theme, picking the palette for the chosen profile and
 * exposing it through LocalAbaPalette. A dark Material color scheme and fixed corner shapes are
 * derived from that same palette, so content can read either the Material roles or the fuller
 * palette and both agree.
 */
package com.eltanix.bootoftheday.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.dp

private val AbaShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(14.dp),
    large = RoundedCornerShape(16.dp),
    extraLarge = RoundedCornerShape(20.dp),
)

/**
 * warmTan is both primary and onSurfaceVariant, while outline is warmTan at half alpha; roles not
 * named here keep darkColorScheme defaults.
 */
private fun colorSchemeFrom(p: AbaPalette): ColorScheme {
    // Always a dark scheme, built from the palette.
    return darkColorScheme(
        primary = p.warmTan,
        onPrimary = p.darkBrown,
        secondary = p.saddleBrown,
        onSecondary = p.cream,
        tertiary = p.warmTanLight,
        background = p.leatherBrown,
        onBackground = p.cream,
        surface = p.darkBrown,
        onSurface = p.cream,
        surfaceVariant = p.darkBrownLight,
        onSurfaceVariant = p.warmTan,
        outline = p.warmTan.copy(alpha = 0.5f),
    )
}

@Composable
fun BootOfTheDayTheme(
    colorProfile: ColorProfile,
    content: @Composable () -> Unit
) {
    val palette = paletteFor(colorProfile)

    // The provider encloses MaterialTheme, so content inside sees both the palette and the derived
    // scheme.
    CompositionLocalProvider(LocalAbaPalette provides palette) {
        MaterialTheme(
            colorScheme = colorSchemeFrom(palette),
            shapes = AbaShapes,
            typography = typography,
            content = content
        )
    }
}
