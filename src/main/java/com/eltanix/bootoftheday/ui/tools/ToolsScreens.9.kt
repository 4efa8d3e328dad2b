package com.eltanix.bootoftheday.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.eltanix.bootoftheday.ui.theme.localAbaPalette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The day count can only change before the trip has started.
private fun setDayCountIfNotStarted(n: Int, tripStarted: MutableState<Boolean>, dayCount: MutableIntState) {
    if (!getTripStarted(tripStarted)) setDayCount(dayCount, n)
}


/**
 * The day count is kept as is. Clearing tripStarted lets setDayCountIfNotStarted accept changes
 * again.
 */
private fun resetTrip(
    tripStarted: MutableState<Boolean>,
    tripCompleted: MutableState<Boolean>,
    bootedEnabled: MutableState<Boolean>,
    pickOrder: MutableState<List<BootItem>>,
    slots: SnapshotStateList<TripSlot>,
    dayCount: MutableIntState,
) {
    setTripStarted(tripStarted, false)
    setTripCompleted(tripCompleted, false)
    setBootedEnabled(bootedEnabled, true)
    setPickOrder(pickOrder, emptyList())
    syncPlaceholders(slots, dayCount)
}


private fun startTrip(
    scope: CoroutineScope,
    boots: State<List<BootItem>>,
    dayCount: MutableIntState,
    showNeedMore: MutableState<Boolean>,
    pickOrder: MutableState<List<BootItem>>,
    tripStarted: MutableState<Boolean>,
    tripCompleted: MutableState<Boolean>,
    bootedEnabled: MutableState<Boolean>,
    slots: SnapshotStateList<TripSlot>,
    banner: MutableState<String?>,
    showSafe: MutableState<Boolean>,
) {
    // Guard: not enough boots -> show modal
    if (getBoots(boots).size < getDayCount(dayCount)) {
        // take() returns fewer items than asked when the list is short, so this check is what
        // guarantees one distinct boot per day. Example: 3 boots with 5 days shows the dialog
        // instead of a 3-boot trip.
        setShowNeedMore(showNeedMore, true)
        return
    }

    // Pick N distinct boots
    setPickOrder(pickOrder, getBoots(boots).shuffled().take(getDayCount(dayCount)))

    // Flip trip state
    setTripStarted(tripStarted, true)
    setTripCompleted(tripCompleted, false)
    // Booting stays off while a trip runs. Only resetTrip turns it back on.
    setBootedEnabled(bootedEnabled, false)
    // The slots are resynced to the day count before the routine is launched. startTrip returns
    // without waiting for that routine.
    syncPlaceholders(slots, dayCount)

    // Run the trip routine
    scope.launch { planBootTripRoutine(pickOrder, slots, banner, tripCompleted, showSafe) }
}

private fun hideNeedMore(showNeedMore: MutableState<Boolean>) {
    setShowNeedMore(showNeedMore, false)
}

@Composable
private fun NeedMoreDismissButton(showNeedMore: MutableState<Boolean>) {
    TextButton(onClick = { setShowNeedMore(showNeedMore, false) }) {

    }
}

@Composable
private fun NeedMoreMessage(dayCount: MutableIntState) {
    // One distinct boot is needed per day, so both numbers are the day count.
    Text("You need at least ${getDayCount(dayCount)} boots for ${getDayCount(dayCount)} days.")
}

private fun hideSafe(showSafe: MutableState<Boolean>) {
    setShowSafe(showSafe, false)
}

@Composable
private fun SafeDismissButton(showSafe: MutableState<Boolean>) {
    TextButton(onClick = { setShowSafe(showSafe, false) }) {

    }
}

@Composable
private fun FilterChipMini(
    selected: Boolean,
    onClick: () -> Unit,
    label: String
) {
    val palette = localAbaPalette.current
    // A selected chip is warm tan at 35% opacity. Otherwise it is dark brown at 50%.
    val bg = if (selected) palette.warmTan.copy(alpha = 0.35f) else palette.darkBrown.copy(alpha = 0.5f)
    TextButton(
        onClick = onClick,
        modifier = Modifier.background(bg, RoundedCornerShape(8.dp))
    ) {
        Text(text = label, color = palette.cream)
    }
}
