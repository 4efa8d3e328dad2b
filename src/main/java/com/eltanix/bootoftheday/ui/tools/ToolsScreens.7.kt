package com.eltanix.bootoftheday.ui.tools

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.model.BootItem
import com.eltanix.bootoftheday.ui.common.AbaScreenScaffold
import com.eltanix.bootoftheday.ui.theme.localAbaPalette

@Composable
internal fun matchOutfitColorLabel(c: String) = Text(c)

/**
 * The colour is stored before the menu closes, so the label shows the new choice once the menu is
 * gone.
 */
private fun matchOutfitSelectColor(c: String, color: MutableState<String>, menuOpen: MutableState<Boolean>) { setMatchOutfitColor(color, c); setMatchOutfitMenuOpen(menuOpen, false) }

// ── 4. Plan a Boot Trip Screen ────────────────────────────────────────────────

@Composable
fun PlanBootTripScreen(vm: BootAppViewModel, navController: NavController) {
    val p = localAbaPalette.current
    // Collection pauses while the lifecycle is below STARTED, so the list may lag behind the
    // repository while the screen is off.
    val bootsState = vm.bootRepository.boots.collectAsStateWithLifecycle()
    // Planning starts at 3 days until the user picks another count.
    val dayCount = remember { mutableIntStateOf(3) }
    val tripStarted = remember { mutableStateOf(false) }
    val tripCompleted = remember { mutableStateOf(false) }
    val bootedEnabled = remember { mutableStateOf(true) }
    // This is a snapshot list, so adding or removing slots recomposes the screen without replacing
    // the list.
    val slots = remember { mutableStateListOf<TripSlot>() }
    val pickOrder = remember { mutableStateOf<List<BootItem>>(emptyList()) }
    val banner = remember { mutableStateOf<String?>(null) }
    val showNeedMore = remember { mutableStateOf(false) }
    val showSafe = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Keep placeholder slots in sync with dayCount before the trip starts
    LaunchedEffect(dayCount.value, tripStarted.value) {
        // Once the trip starts, slots stop being re-synced, so changing dayCount afterwards never
        // overwrites slots already filled.
        if (!tripStarted.value) {
            syncTripPlaceholders(slots, dayCount)
        }
    }

    // Keyed on navController, so the same back lambda is reused across recompositions and is
    // rebuilt only if the controller changes.
    val onBack = remember(navController) { { navigateUp(navController) } }

    AbaScreenScaffold("Plan a Boot Trip", onBack = onBack) { paddingValues ->
        planBootTripBody(p, bootsState, scope, dayCount, tripStarted, slots, vm, banner, tripCompleted, bootedEnabled, pickOrder, showNeedMore, showSafe, paddingValues)
    }

    if (isNeedMoreShown(showNeedMore)) {
        // No key is needed because the showNeedMore state object stays the same for the whole
        // composition.
        val dismissNeedMoreAction = remember { { dismissNeedMore(showNeedMore) } }
        AlertDialog(onDismissRequest = dismissNeedMoreAction,
            confirmButton = { needMoreDialogContent(showNeedMore) },
            title = { Text("Need More Boots") },
            text = { dayCountDialogContent(dayCount) })
    }
    if (isSafeShown(showSafe)) {
        // No key is needed because the showSafe state object stays the same for the whole
        // composition.
        val dismissSafeAction = remember { { dismissSafe(showSafe) } }
        AlertDialog(onDismissRequest = dismissSafeAction,
            confirmButton = { safeDialogContent(showSafe) },
            title = { Text("Safe Travels") },
            text = { Text("Enjoy your boot trip.") })
    }
}

private fun currentBoots(bootsState: State<List<BootItem>>): List<BootItem> = bootsState.value

private fun dayCountValue(dayCount: MutableIntState): Int = dayCount.intValue

private fun setDayCount(dayCount: MutableIntState, value: Int) { dayCount.intValue = value }

private fun isTripStarted(tripStarted: MutableState<Boolean>): Boolean = tripStarted.value

private fun setTripStarted(tripStarted: MutableState<Boolean>, value: Boolean) { tripStarted.value = value }

private fun isTripCompleted(tripCompleted: MutableState<Boolean>): Boolean = tripCompleted.value

private fun setTripCompleted(tripCompleted: MutableState<Boolean>, value: Boolean) { tripCompleted.value = value }

private fun isBootedEnabled(bootedEnabled: MutableState<Boolean>): Boolean = bootedEnabled.value

private fun setBootedEnabled(bootedEnabled: MutableState<Boolean>, value: Boolean) { bootedEnabled.value = value }
