package com.eltanix.bootoftheday.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.model.BootItem
import com.eltanix.bootoftheday.ui.common.BootPhotoImage
import com.eltanix.bootoftheday.ui.theme.AbaPalette

// Body of the roll-with-it screen: skin picker, skin dialog and the rolled boot card.
@Composable
private fun RollWithItContent(
    padding: PaddingValues,
    palette: AbaPalette,
    skins: List<String>,
    selectedSkin: MutableState<String>,
    boots: State<List<BootItem>>,
    rolled: MutableState<BootItem?>,
    vm: BootAppViewModel
) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(20.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            "Choose a skin, then roll for a random boot from your collection that uses that skin.",
            color = palette.cream
        )
        // With no skins there is no picker and no roll button, only this hint.
        if (skins.isEmpty()) {
            Text("Add boots with a skin set in Boot Collection first.", color = palette.warmTan.copy(alpha = 0.95f))
        } else {
            // Remembered inside this branch, so if the skin list empties the dialog flag leaves
            // composition and comes back closed.
            val showSkinDialog = remember { mutableStateOf(false) }
            val sel = selectedSkinOf(selectedSkin)
            // Disabled and read-only, so the field takes no typing and taps reach the clickable
            // modifier, which opens the dialog instead.
            OutlinedTextField(
                value = sel,
                onValueChange = ::onSkinTextChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { openSkinDialog(showSkinDialog) },
                label = { Text("Skin to roll with") },
                enabled = false,
                readOnly = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = palette.cream,
                    unfocusedTextColor = palette.cream
                )
            )
            if (isSkinDialogShown(showSkinDialog)) {
                Dialog(onDismissRequest = { closeSkinDialog(showSkinDialog) }) {
                    skinDialogContent(skins, selectedSkin, showSkinDialog)
                }
            }

            // Rebuilt on each recomposition from the current boots and skin, so a skin change or
            // collection edit refilters at once.
            val pool = bootsOf(boots).filter { it.skin == selectedSkinOf(selectedSkin) }
            // Keyed on the pool, so the click lambda is recreated when the filtered list changes
            // and never rolls from an outdated pool.
            val rollWithCurrentPool = remember(pool) { { rollBoot(pool, rolled) } }
            // Disabled for an empty pool, so this button never asks rollBoot to pick from nothing.
            Button(
                onClick = rollWithCurrentPool,
                enabled = pool.isNotEmpty()
            ) { Text("Roll with It") }

            // The card appears only after a roll has stored a boot and stays until that state is
            // replaced.
            rolledOf(rolled)?.let { item ->
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(palette.darkBrown.copy(alpha = 0.75f), RoundedCornerShape(14.dp))
                        .padding(16.dp)
                ) {
                    Text("Your pick", color = palette.warmTan, fontWeight = FontWeight.SemiBold)
                    BootPhotoImage(
                        vm.bootRepository.imageBytes(item),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(220.dp),
                        contentScale = ContentScale.Fit
                    )
                    // A blank display name shows as "Boot" so the card never has an empty title.
                    Text(
                        item.displayName.ifBlank { "Boot" },
                        modifier = Modifier.padding(top = 8.dp),
                        color = palette.cream,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
        }
    }
}

private fun isSkinDialogShown(showSkinDialog: MutableState<Boolean>): Boolean = showSkinDialog.value

private fun setSkinDialogShown(showSkinDialog: MutableState<Boolean>, shown: Boolean) {
    showSkinDialog.value = shown
}
