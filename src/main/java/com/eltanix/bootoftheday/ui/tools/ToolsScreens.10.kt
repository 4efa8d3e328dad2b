package com.eltanix.bootoftheday.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.ui.common.BootPhotoImage
import com.eltanix.bootoftheday.ui.theme.localAbaPalette

/** Draws one cell of the boot trip plan: a "?" placeholder, a spinner, or the revealed boot's photo. */
@Composable
private fun TripSlotCell(
    state: TripSlot,
    vm: BootAppViewModel,
    dayNumber: Int
) {
    val p = localAbaPalette.current
    // The fixed 140dp height keeps every cell the same size whatever it shows. Clip comes before
    // background, so both the tinted fill and any photo get the rounded corners.
    Box(
        modifier = Modifier
            .height(140.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(p.darkBrown.copy(alpha = 0.75f)),
        contentAlignment = Alignment.Center
    ) {
        // Placeholder and Loading match by equality, while Revealed matches by type so its boot
        // can be read. A revealed photo fills the cell and is cropped rather than stretched.
        when (state) {
            TripSlot.Placeholder -> Text(
                "?",
                color = p.warmTan.copy(alpha = 0.35f),
                style = MaterialTheme.typography.headlineMedium
            )
            TripSlot.Loading -> CircularProgressIndicator(
                modifier = Modifier.padding(8.dp),
                color = p.warmTan
            )
            is TripSlot.Revealed -> BootPhotoImage(
                bytes = vm.bootRepository.imageBytes(state.boot),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}
