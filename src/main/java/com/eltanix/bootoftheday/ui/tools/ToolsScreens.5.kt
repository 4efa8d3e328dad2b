package com.eltanix.bootoftheday.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.model.BootItem
import com.eltanix.bootoftheday.ui.common.AbaScreenScaffold
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette

// The skin picker card of the roll screen, its skin dialog actions, a random-roll
// callback and the match outfit screen with its state helpers. These members are
// declared elsewhere in this file and are used here:
//   fun rollWithItSetSkin(selectedSkin: MutableState<String>, s: String)
//   fun rollWithItSetRolled(rolled: MutableState<BootItem?>, item: BootItem?)
//   fun setSkinDialogVisible(showSkinDialog: MutableState<Boolean>, visible: Boolean)
//   fun matchOutfitBack(navController: NavController)
//   @Composable fun matchOutfitContent(p: AbaPalette, matching: List<BootItem>, menu: MutableState<Boolean>, color: MutableState<String?>, vm: BootAppViewModel, padding: PaddingValues)

// Ignores text input.
internal val rollWithItIgnoreSkinInput: (String) -> Unit = {}
internal val rollWithItOpenSkinDialog: (MutableState<Boolean>) -> Unit = { showSkinDialog ->
    setSkinDialogVisible(showSkinDialog, true)
}
internal val rollWithItCloseSkinDialog: (MutableState<Boolean>) -> Unit = { showSkinDialog ->
    setSkinDialogVisible(showSkinDialog, false)
}

@Composable
private fun rollWithItSkinPicker(
    skins: List<String>,
    selectedSkin: MutableState<String>,
    showSkinDialog: MutableState<Boolean>,
) {
    Card {
        Column(
            Modifier
                .padding(8.dp)
                .height(300.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("Choose skin", Modifier.padding(8.dp), style = MaterialTheme.typography.titleMedium)
            skins.forEach { s ->
                val onClick = remember(s) {
                    {
                        // One tap both stores the chosen skin and dismisses the dialog, in that
                        // order.
                        rollWithItSetSkin(selectedSkin, s)
                        rollWithItCloseSkinDialog(showSkinDialog)
                    }
                }
                TextButton(onClick) { Text(s) }
            }

            // Close only hides the dialog and leaves the current skin selection as it was.
            val onClose = remember { { rollWithItCloseSkinDialog(showSkinDialog) } }
            TextButton(onClose, modifier = Modifier.align(Alignment.End)) { Text("Close") }
        }
    }
}

/**
 * An empty pool sets the rolled item to null instead of throwing.
 */
internal val rollWithItRandom: (List<BootItem>, MutableState<BootItem?>) -> Unit = { pool, rolled ->
    rollWithItSetRolled(rolled, pool.randomOrNull())
}


internal val matchOutfitBoots: (State<List<BootItem>>) -> List<BootItem> = { boots -> boots.value }
internal val matchOutfitSelectedColor: (MutableState<String?>) -> String? = { selectedColor -> selectedColor.value }
internal val setMatchOutfitColor: (MutableState<String?>, String?) -> Unit = { selectedColor, color -> selectedColor.value = color }
internal val matchOutfitMenuOpen: (MutableState<Boolean>) -> Boolean = { expanded -> expanded.value }
internal val setMatchOutfitMenuOpen: (MutableState<Boolean>, Boolean) -> Unit = { expanded, open -> expanded.value = open }

// ---------- Match Me! ----------
@Composable
fun MatchOutfitScreen(vm: BootAppViewModel, navController: NavController) {
    val p = LocalAbaPalette.current
    // Collection pauses while the screen's lifecycle is below STARTED and resumes with the latest
    // list.
    val boots = vm.bootRepository.boots.collectAsStateWithLifecycle()
    // Null means no color is chosen yet. Nothing matches until one is picked.
    val color = remember { mutableStateOf<String?>(null) }
    // The color menu starts closed.
    val menu = remember { mutableStateOf(false) }
    val selectedColor = matchOutfitSelectedColor(color)
    val currentBoots = matchOutfitBoots(boots)
    // Keyed on the color and boot list read just above, so the filter reruns when either changes.
    // With no color chosen the result is an empty list, and a boot matches only when the chosen
    // color is in its outfitMatchColors.
    val matching = remember(selectedColor, currentBoots) {
        matchOutfitSelectedColor(color)?.let { c -> matchOutfitBoots(boots).filter { c in it.outfitMatchColors } } ?: emptyList()
    }
    val onBack = remember(navController) { { matchOutfitBack(navController) } }
    AbaScreenScaffold("Match me!", onBack = onBack) { padding ->
        matchOutfitContent(p, matching, menu, color, vm, padding)
    }
}
