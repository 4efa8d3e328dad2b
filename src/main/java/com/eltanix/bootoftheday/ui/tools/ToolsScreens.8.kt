package com.eltanix.bootoftheday.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.model.BootItem
import com.eltanix.bootoftheday.ui.theme.AbaPalette
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun PlanBootTripScreen(vm: BootAppViewModel, navController: NavController) {
    val boots by vm.boots.collectAsState()
    val scope  = rememberCoroutineScope()
    val p      = AbaPalette

    var dayCount      by remember { mutableIntStateOf(0) }
    var tripStarted   by remember { mutableStateOf(false) }
    // A snapshot state list, so writing to an index redraws only that day's cell.
    var planSlots     = remember { mutableStateListOf<TripSlot>() }
    var banner        by remember { mutableStateOf<String?>(null) }
    var tripCompleted by remember { mutableStateOf(false) }
    var getBootedEnabled by remember { mutableStateOf(true) }
    var pickOrder         by remember { mutableStateOf<List<BootItem>>(emptyList()) }
    var showNeedMoreDialog  by remember { mutableStateOf(false) }
    var showSafe by remember { mutableStateOf(false) }

    // Builds one placeholder per selected day. With a day count of 0 the list stays empty.
    fun syncPlaceholders() {
        planSlots.clear(); repeat(dayCount) { planSlots.add(TripSlot.Placeholder) }
    }

    Scaffold(
        topBar = {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(20.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                "Let BOTD pick your boots for your next boot trip!",
                color  = p.cream,
                style  = MaterialTheme.typography.titleMedium
            )
            if (boots.isEmpty()) {
                Text("Add boots in Boot Collection first.", color = p.warmTan)
            } else {
                Text("How many days?", color = p.warmTan)
                // Choosing a day count does not rebuild the slots. They are rebuilt on the next
                // "Get Booted!" or "Plan Another Trip".
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    (1..7).forEach { d ->
                        FilterChipMini(
                            selected = d == dayCount,
                            onClick = {
                                dayCount = d
                                tripStarted = false
                            },
                            label = "$d"
                        )
                    }
                }

                // The banner is drawn on top of the centre of the slot column rather than below
                // it.
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Day labels are 1-based, so the first slot is day 1.
                        planSlots.forEachIndexed { index, slot -> TripSlotCell(slot, vm, index + 1) }
                    }
                    banner?.let {
                        Text(
                            it,
                            color = p.cream,
                            modifier = Modifier
                                .background(p.darkBrown.copy(alpha = 0.94f), RoundedCornerShape(14.dp))
                                .padding(12.dp)
                        )
                    }
                }

                if (tripCompleted) {
                    // Reset so a new trip can be planned with the same day count.
                    Button(onClick = {
                        tripStarted = false
                        tripCompleted = false
                        getBootedEnabled = true
                        pickOrder = emptyList()
                        syncPlaceholders()
                    }) { Text("Plan Another Trip") }
                } else {
                    // Enabled only when boots exist and no reveal is running.
                    Button(
                        onClick = {
                            scope.launch {
                                tripStarted = true
                                banner = null
                                // Spread picks across categories first, then top up with other boots.
                                val byCat = boots.groupBy { it.category }
                                val pool = mutableListOf<BootItem>()
                                val cats = byCat.keys.toList().ifEmpty { listOf("General") }
                                repeat(dayCount) { i ->
                                    val c = cats.getOrNull(i % cats.size) ?: "General"
                                    byCat[c]?.randomOrNull()?.let { pool.add(it) }
                                }
                                // The top-up only takes boots not already in the pool. If too few
                                // remain, the pool stays shorter than the day count.
                                val need = dayCount - pool.size
                                if (need > 0) {
                                    boots.filter { it !in pool }
                                        .shuffled()
                                        .take(need)
                                        .forEach { pool.add(it) }
                                }
                                // A short pool shows the dialog, resets the slots to placeholders
                                // and leaves the button enabled so the user can retry.
                                if (pool.size != dayCount) {
                                    showNeedMoreDialog = true
                                    planSlots.clear()
                                    repeat(dayCount) { planSlots.add(TripSlot.Placeholder) }
                                    getBootedEnabled = true
                                    return@launch
                                }
                                // Disabled before the reveal starts so another tap cannot launch a
                                // second coroutine that writes to the same slots while the delays
                                // run.
                                getBootedEnabled = false
                                pickOrder         = pool.toList()
                                showNeedMoreDialog = false
                                // Slots are refilled with placeholders first so that
                                // `planSlots[i]` below has a valid index for every day.
                                planSlots.clear()
                                repeat(dayCount) { planSlots.add(TripSlot.Placeholder) }
                                // Reveal one day at a time.
                                for (i in 0 until dayCount) {
                                    val item = pool.getOrNull(i)
                                    // Resets the same way as a short pool: placeholders again and
                                    // the button re-enabled.
                                    if (item == null) {
                                        planSlots.clear()
                                        repeat(dayCount) { planSlots.add(TripSlot.Placeholder) }
                                        getBootedEnabled = true
                                        return@launch
                                    }
                                    planSlots[i] = TripSlot.Day(item)
                                    // The pause comes only between days, not after the last one.
                                    // For example, 3 days reveal over about 2.8 seconds (2 × 1400
                                    // ms).
                                    if (i < dayCount - 1) delay(1400)
                                }
                                // This swaps the "Get Booted!" button for "Plan Another Trip".
                                // That button's handler re-enables picking and rebuilds the
                                // placeholders.
                                tripCompleted = true
                                showSafe = true
                            }
                        },
                        enabled = boots.isNotEmpty() && getBootedEnabled
                    ) { Text("Get Booted!") }
                }
                Text("Maximum 7 days — one boot pick per day. Each day is a different boot.",
                    color = p.warmTan.copy(alpha = 0.78f),
                    style = MaterialTheme.typography.bodySmall)

            }
        }
    }

}
