/*
 * Draws a boot photo from raw image bytes with Coil when bytes are present. Otherwise it draws a
 * dark-brown placeholder of the same size holding either a faded boot icon or a "No photo" label.
 * Callers choose which placeholder to show through showPlaceholderIcon.
 */
package com.eltanix.bootoftheday.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImage
import com.eltanix.bootoftheday.R
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette

@Composable
fun BootPhotoImage(
    imageBytes: ByteArray?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    showPlaceholderIcon: Boolean = true,
) {
    val p = LocalAbaPalette.current
    // A null array and an empty array both lead to the placeholder branch.
    if (imageBytes != null && imageBytes.isNotEmpty()) {
        // Coil decodes the byte array asynchronously. The null contentDescription marks the image
        // as decorative for accessibility services.
        AsyncImage(
            model = imageBytes,
            contentDescription = null,
            modifier = modifier,
            contentScale = contentScale,
        )
    } else {
        // The caller's modifier is reused here, so the placeholder takes the same size and
        // position the photo would have.
        Box(
            modifier = modifier.background(p.darkBrown),
            contentAlignment = Alignment.Center,
        ) {
            if (showPlaceholderIcon) {
                // The icon covers 62 percent of the box at half opacity, so the brown background
                // still shows around it.
                Image(
                    painter = painterResource(R.drawable.cowboy_boot_icon),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(fraction = 0.62f),
                    contentScale = ContentScale.Fit,
                    alpha = 0.5f,
                )
            } else {
                Text(
                    text = "No photo",
                    color = p.warmTan.copy(alpha = 0.5f),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
