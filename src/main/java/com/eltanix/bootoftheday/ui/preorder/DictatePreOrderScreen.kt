/*
 * Turns dictation into a saved pre-order. A free-form recognizer intent is launched, the first
 * recognition result is kept as heard, and PreOrderSpeechParser turns that text into a draft. The
 * draft's store, price, deposit and summary are shown, and only while a draft exists. Saving
 * builds a PreOrderItem stamped with the current time, adds it without a photo, and swaps this
 * screen for the new pre-order's detail screen. Heard is the only state; the draft is derived from
 * it.
 */
package com.eltanix.bootoftheday.ui.preorder

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.logic.PreOrderSpeechParser
import com.eltanix.bootoftheday.model.PreOrderItem
import com.eltanix.bootoftheday.navigation.Routes
import com.eltanix.bootoftheday.ui.common.AbaPrimaryButton
import com.eltanix.bootoftheday.ui.common.AbaWarmTanButton
import com.eltanix.bootoftheday.ui.common.AbaScreenScaffold
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette

/** Speech to a pre-order: the recogniser's text goes through PreOrderSpeechParser and Save stores it. */
@Composable
fun DictatePreOrderScreen(vm: BootAppViewModel, navController: NavController) {
    val p = LocalAbaPalette.current
    val context = LocalContext.current
    // Built once per composition and reused for every Speak press; the language is fixed to US
    // English.
    val speech = remember {
        Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US")
            .putExtra(RecognizerIntent.EXTRA_PROMPT, "Say the store, the deposit and the total")
    }
    // resolveActivity returns null when no installed activity handles this intent. The check runs
    // only once, so a speech service installed later is not noticed until the screen is composed
    // again.
    val available = remember { speech.resolveActivity(context.packageManager) != null }
    var heard by remember { mutableStateOf<String?>(null) }
    // A cancelled or empty result leaves the last note as it was.
    val listen = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@rememberLauncherForActivityResult
        // Only the first entry in EXTRA_RESULTS is used, which the recognizer lists in descending
        // order of confidence.
        result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()?.takeIf { it.isNotBlank() }?.let { heard = it }
    }
    // The text is parsed again only when heard changes; before the first result the draft is null,
    // so nothing below the prompt is shown.
    val draft = remember(heard) { heard?.let(PreOrderSpeechParser::parse) }

    AbaScreenScaffold("Dictate Pre-Order", onBack = { navController.popBackStack() }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            if (!available) {
                Text("Speech input is not available on this device.", color = p.cream)
                // This ends the column's content early, so without a recognizer no Speak button is
                // offered.
                return@Column
            }
            // The dollar sign is escaped so Kotlin prints it literally instead of reading a
            // template.
            Text("Say something like \"Ordered from Sample Boots, \$150 deposit, total 600\".", color = p.warmTan)
            AbaPrimaryButton("Speak", onClick = { listen.launch(speech) })
            heard?.let { Text("\u201C$it\u201D", color = p.cream, style = MaterialTheme.typography.bodyLarge) }
            draft?.let { d ->
                Text(d.storeTitle, color = p.cream, style = MaterialTheme.typography.titleMedium)
                // currency is the US formatter shared from PreOrderScreens.kt, so a deposit of
                // 150.0 reads "$150.00".
                Text("Price ${currency.format(d.price)}  ·  Deposit ${currency.format(d.deposit)}", color = p.warmTan)
                Text(d.summaryLine, color = p.warmTan, style = MaterialTheme.typography.bodySmall)
                // Popping first removes this screen, so Back from the detail screen skips
                // dictation. The detail route uses this item's own id and only resolves if the
                // repository stores the item under it; otherwise the detail screen pops.
                AbaWarmTanButton("Save Pre-Order", onClick = {
                    val now = System.currentTimeMillis()
                    // Both dates are now: the summary asks the user to edit them later.
                    val item = PreOrderItem(storeName = d.storeTitle, price = d.price, deposit = d.deposit, dateOrdered = now, deliveryDate = now)
                    vm.preOrderRepository.addPreOrder(item, null)
                    navController.popBackStack()
                    navController.navigate(Routes.preOrderDetail(item.id))
                })
            }
        }
    }
}
