/*
 * Home screen. It collects the boot repository's list with lifecycle awareness and shows the
 * collection total in a round badge over a leather backdrop. Below the badge are buttons that push
 * the shake, add, collection, pre-order and tools routes, plus a corner button for settings. Each
 * button only navigates forward onto the shared back stack, so Back from any of those screens
 * lands here again.
 */
package com.eltanix.bootoftheday.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.R
import com.eltanix.bootoftheday.navigation.Routes
import com.eltanix.bootoftheday.ui.common.AbaCircleIconButton
import com.eltanix.bootoftheday.ui.common.AbaPrimaryButton
import com.eltanix.bootoftheday.ui.common.AbaSecondaryButton
import com.eltanix.bootoftheday.ui.common.LeatherBackdrop
import com.eltanix.bootoftheday.ui.common.bootCountBrush
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette

/** Start screen: the boot total and the way to every job. */
@Composable
fun HomeScreen(vm: BootAppViewModel, navController: NavController) {
    // The palette comes from a composition local, so these colors follow whatever theme provider
    // wraps the app.
    val p = LocalAbaPalette.current
    // The total is recomputed whenever the collected list changes.
    val boots by vm.bootRepository.boots.collectAsStateWithLifecycle()
    // The number comes from the repository's bootTotalCount rather than from counting boots here;
    // the collected list only decides when it is read again.
    val total = remember(boots) { vm.bootRepository.bootTotalCount }
    // Box children are drawn in order, so the backdrop sits beneath the scrolling column.
    Box(Modifier.fillMaxSize()) {
        LeatherBackdrop()
        // systemBarsPadding comes before verticalScroll so the scroll area stays clear of the
        // status and navigation bars, while the inner padding applies to the scrolled content
        // itself.
        Column(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // End arrangement in a full-width row pins the settings button to the right edge.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                AbaCircleIconButton(onClick = { navController.navigate(Routes.SETTINGS) }, modifier = Modifier.size(48.dp)) {
                    Icon(Icons.Filled.Settings, contentDescription = "Settings", tint = p.warmTan)
                }
            }
            Image(painterResource(R.drawable.ab_logo), contentDescription = "Logo", modifier = Modifier.size(160.dp, 80.dp))
            // The badge fill comes from bootCountBrush(total), so its look depends on the count.
            // Clipping before the background keeps the fill round, and the border is drawn in the
            // same circle shape.
            Box(
                Modifier
                    .size(120.dp)
                    .clip(CircleShape)
                    .background(bootCountBrush(total))
                    .border(3.dp, p.warmTan, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The count is always drawn in white, whatever brush the badge uses.
                Text("$total", color = Color.White, fontSize = 44.sp, fontWeight = FontWeight.Bold)
            }
            Text("BOOTS IN YOUR COLLECTION", color = p.cream, style = MaterialTheme.typography.labelLarge)
            // Shake It is the one primary-styled button; the four below it share the secondary
            // style.
            AbaPrimaryButton("Shake It!", onClick = { navController.navigate(Routes.SHAKE_IT) })
            AbaSecondaryButton("Add Boots", onClick = { navController.navigate(Routes.ADD_BOOT) })
            AbaSecondaryButton("Collection", onClick = { navController.navigate(Routes.COLLECTION) })
            AbaSecondaryButton("Pre-Orders", onClick = { navController.navigate(Routes.PRE_ORDERS) })
            AbaSecondaryButton("Tools", onClick = { navController.navigate(Routes.TOOLS) })
        }
    }
}
