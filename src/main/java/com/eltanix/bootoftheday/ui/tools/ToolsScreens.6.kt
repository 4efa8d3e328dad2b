package com.eltanix.bootoftheday.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.logic.BootCatalog
import com.eltanix.bootoftheday.ui.common.BootPhotoImage
import com.eltanix.bootoftheday.ui.theme.rememberAbaPalette

/**
 * Lists the boots tagged with the outfit color the user picks from the catalog's sorted color
 * list.
 */
@Composable
fun MatchOutfitScreen(navController: NavController, vm: BootAppViewModel = viewModel()) {
    val palette = rememberAbaPalette()
    // Picking an item and dismissing the menu both close it.
    var colorExpanded by remember { mutableStateOf(false) }
    // Null means no color has been chosen yet. It stays null until a menu item is tapped, and
    // nothing here resets it.
    var selectedColor by remember { mutableStateOf<String?>(null) }

    // The list starts empty, so until the repository emits, a chosen color shows the "no boots"
    // message.
    val allBoots by vm.bootRepository.getAllBoots().collectAsStateWithLifecycle(initialValue = emptyList())
    // This is recomputed only when the boot list or the chosen color changes. A boot matches only
    // if the exact chosen string is among its parsed outfit colors.
    val matching = remember(allBoots, selectedColor) {
        if (selectedColor == null) emptyList()
        else allBoots.filter { selectedColor in BootCatalog.parseOutfitColors(it) }
    }

    ToolsColumn(title = "Match My Outfit", onUp = { navController.popBackStack() }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            Text("Choose the color that best matches what you are wearing. Tagged boots appear below.", color = palette.cream)
            Spacer(Modifier.height(12.dp))

            Button(onClick = { colorExpanded = true }) {
                Text(selectedColor ?: "Choose color")
            }
            DropdownMenu(expanded = colorExpanded, onDismissRequest = { colorExpanded = false }) {
                BootCatalog.outfitColorsSorted.forEach { color ->
                    DropdownMenuItem(
                        text = { Text(color) },
                        onClick = {
                            selectedColor = color
                            colorExpanded = false
                        },
                    )
                }
            }
            Spacer(Modifier.height(16.dp))

            // The null check must come before isEmpty(), because matching is also empty when no
            // color is chosen; reversed, the screen would say no boots list the color "null".
            when {
                selectedColor == null -> Text("Tap Choose color to pick what you’re wearing.", color = palette.warmTan)
                matching.isEmpty() -> Text(
                    "No boots list $selectedColor yet. Edit a boot in Boot Collection and add outfit colors.",
                    color = palette.warmTan,
                )
                else -> {
                    Text(
                        "MATCHING BOOTS (${matching.size})",
                        color = palette.warmTan,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    matching.forEach { boot ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            BootPhotoImage(
                                vm.bootRepository.imageBytes(boot),
                                modifier = Modifier.height(56.dp).clip(RoundedCornerShape(8.dp)),
                                contentScale = ContentScale.Crop,
                            )
                            // Blank names fall back to "Boot" so a row is never left without a
                            // label.
                            Text(boot.displayName.ifBlank { "Boot" }, color = palette.cream)
                        }
                    }
                }
            }
        }
    }
}
