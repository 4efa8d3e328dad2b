package com.eltanix.bootoftheday.ui.tools

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.model.BootItem
import com.eltanix.bootoftheday.ui.common.AbaScreenScaffold
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette
import kotlin.random.Random

@Composable
fun RollWithItScreen(vm: BootAppViewModel, navController: NavController) {
    val p = LocalAbaPalette.current
    val boots by vm.bootRepository.boots.collectAsStateWithLifecycle()
    // Recomputed only when the boots list changes. Blank skins are dropped and duplicates merged,
    // and sorting keeps the chip order stable across updates.
    val skins = remember(boots) {
        boots.map { it.skin }.filter { it.isNotBlank() }.distinct().sorted()
    }
    // Seeded only on first composition. If boots are still empty then, this starts as "" and the
    // effect below picks the first skin once the list arrives.
    var selectedSkin by remember { mutableStateOf(skins.firstOrNull() ?: "") }
    var rolled by remember { mutableStateOf<BootItem?>(null) }

    // When the skin list no longer holds the selected skin, select the first one and clear the roll.
    LaunchedEffect(skins) {
        // An empty skin list leaves both the selection and the roll untouched.
        if (skins.isNotEmpty() && selectedSkin !in skins) {
            selectedSkin = skins.first()
            rolled = null
        }
    }
    AbaScreenScaffold(
        title = "Roll with it",
        onBack = { navController.popBackStack() }
    ) { inner ->
        val context = LocalContext.current
        Column(
            Modifier
                .fillMaxSize()
                .padding(inner)
                .padding(12.dp)
        ) {
            Text(
                "PICK A SKIN, THEN HIT ROLL — THE LOTTERY ENDS THE DAILY REPEATS",
                color = p.cyan,
                fontFamily = FontFamily.Monospace,
                fontSize = 10.sp,
                letterSpacing = 1.5.sp
            )
            Spacer(Modifier.height(10.dp))
            Text(
                "SKIN",
                color = p.muted,
                fontFamily = FontFamily.Monospace,
                fontSize = 10.sp,
                letterSpacing = 2.sp
            )
            Spacer(Modifier.height(6.dp))
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                for (skin in skins) {
                    val active = skin == selectedSkin
                    // Changing the skin does not clear the current roll. The shown boot may belong
                    // to the previous skin until the next roll.
                    BootCard(pixel = true, glow = active, onClick = { selectedSkin = skin }) {
                        Text(
                            skin,
                            Modifier.padding(10.dp, 8.dp),
                            color = if (active) p.cyan else p.text,
                            fontFamily = FontFamily.Monospace,
                            fontWeight = FontWeight.Bold,
                            fontSize = 12.sp
                        )
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            // Recomputed on every recomposition from the current selection. Both roll buttons read
            // this list when tapped, so a roll always draws from the skin selected at that moment.
            val choices = boots.filter { it.skin == selectedSkin }
            if (rolled == null) {
                // Random.nextInt(n) throws for n <= 0, so an empty skin makes this tap do nothing
                // instead. The empty-skin notice below explains why.
                BootCard(
                    modifier = Modifier.fillMaxWidth(),
                    pixel = true,
                    glow = true,
                    cyanBorder = true,
                    onClick = {
                        if (choices.isNotEmpty())
                            rolled = choices[Random.nextInt(choices.size)]
                    }
                ) {
                    Text(
                        "ROLL WITH IT",
                        Modifier
                            .padding(14.dp)
                            .fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        color = p.cyan,
                        fontFamily = FontFamily.Monospace,
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp,
                        letterSpacing = 2.sp
                    )
                }
                if (choices.isEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "SKIN HAS NO BOOTS — PICK ANOTHER",
                        color = p.amber,
                        fontFamily = FontFamily.Monospace,
                        fontSize = 10.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            } else {
                // A delegated state var cannot be smart-cast, hence the !!. This branch only
                // composes while rolled is non-null, and the share and clipboard lambdas re-read
                // it when tapped.
                BootHeroCard(
                    boot = rolled!!,
                    label = "ITEM OF THE ROLL",
                    size = 320,
                    toClipboard = {
                        BootCardRenderer.copyToClipboard(context, rolled!!, size = 660)
                    },
                    onShare = {
                        BootCardRenderer.share(context, rolled!!)
                    }
                )
                Spacer(Modifier.height(12.dp))
                // Each roll is drawn independently, so the same boot can come up again.
                BootCard(
                    Modifier.fillMaxWidth(),
                    pixel = true,
                    glow = false,
                    onClick = { rolled = choices[Random.nextInt(choices.size)] }
                ) {
                    Text(
                        "-> ROLL AGAIN",
                        Modifier
                            .padding(14.dp)
                            .fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        color = p.text,
                        fontFamily = FontFamily.Monospace,
                        fontWeight = FontWeight.Bold,
                        fontSize = 15.sp,
                        letterSpacing = 2.sp
                    )
                }
            }
        }
    }
}
