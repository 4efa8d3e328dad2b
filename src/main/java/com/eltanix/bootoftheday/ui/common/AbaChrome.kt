/*
 * Provides a pill-shaped toolbar text button coloured from the theme palette, plus an extension
 * that forwards to button3DStyle with whatever shape it is given.
 */
package com.eltanix.bootoftheday.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette

/**
 * Corner size 50 is a percent of the smaller side, so both ends are fully rounded.
 */
private val ToolbarCapsule = RoundedCornerShape(50)

/** Top-bar Done control with the same 3D rim as larger actions. */
@Composable
fun BootToolbarDoneButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val p = LocalAbaPalette.current
    // Modifier order matters here. button3DStyle comes before clip, so its effect is not clipped.
    // The tan background comes after clip, so it takes the capsule shape. Padding comes after
    // background, so the fill also covers the padded area.
    TextButton(
        onClick = onClick,
        modifier = modifier
            .button3DStyle(ToolbarCapsule)
            .clip(ToolbarCapsule)
            .background(p.warmTanBubble)
            .padding(horizontal = 14.dp, vertical = 6.dp),
    ) {
        Text(
            text = text,
            color = p.darkBrown,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/** Same raised rim as shared 3D buttons. */
fun Modifier.button3dShadow(shape: Shape): Modifier = button3DStyle(shape)
