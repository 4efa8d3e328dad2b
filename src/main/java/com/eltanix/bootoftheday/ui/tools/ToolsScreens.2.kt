package com.eltanix.bootoftheday.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.eltanix.bootoftheday.logic.BootCodeDecoder
import com.eltanix.bootoftheday.ui.common.AbaScreenScaffold
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// A screen where the four digits on the lining are typed in and decoded.
@Composable
fun DecodeBootcodeScreen(navController: NavController) {
    val p = LocalAbaPalette.current
    var code by remember { mutableStateOf("") }
    var result by remember { mutableStateOf("") }
    var success by remember { mutableStateOf(false) }
    AbaScreenScaffold("Decode Bootcode", onBack = { navController.popBackStack() }) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).padding(20.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("Decode your Bootcode", color = p.cream, style = MaterialTheme.typography.titleLarge)
            Text("Enter the four digits stamped on the lining (numbers only).", color = p.warmTan.copy(alpha = .95f))
            // Non-digits are dropped and input is cut to four digits, so a pasted "12a345" becomes
            // "1234".
            OutlinedTextField(
                value = code,
                onValueChange = { v -> code = v.filter { it.isDigit() }.take(4) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Bootcode") },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = p.cream, unfocusedTextColor = p.cream
                )
            )
            // The result text and success flag are set together so colour and style always match
            // the outcome. An earlier result stays shown after the code is edited, until Decode is
            // pressed again.
            Button(onClick = {
                when (val o = BootCodeDecoder.decode(code)) {
                    is BootCodeDecoder.Outcome.Decoded -> { result = o.line; success = true }
                    is BootCodeDecoder.Outcome.Message -> { result = o.text; success = false }
                }
            }) { Text("Decode") }
            // Nothing is shown before the first decode, or if a decode yields empty text.
            if (result.isNotEmpty()) {
                Text(
                    result,
                    color = if (success) p.warmTan else p.cream,
                    style = if (success) MaterialTheme.typography.titleLarge else MaterialTheme.typography.bodyLarge
                )
            }
        }
    }
}

@Composable
fun DeviceClockScreen(navController: NavController) {
    val p = LocalAbaPalette.current
    AbaScreenScaffold("Device Clock", onBack = { navController.popBackStack() }) { pad ->
        var now by remember { mutableStateOf(System.currentTimeMillis()) }
        // Runs once while the screen is shown and is cancelled when it leaves, which ends the
        // loop. Ticks are one second apart from launch, not from the clock's second boundary, so
        // the shown seconds can trail by up to a second.
        LaunchedEffect(Unit) { while (true) { delay(1000); now = System.currentTimeMillis() } }
        // Formats in the device locale and default time zone, rebuilt each second as now changes.
        val fmt = SimpleDateFormat("h:mm:ss a", Locale.getDefault()).format(Date(now))
        val date = SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault()).format(Date(now))
        Column(Modifier.fillMaxSize().padding(pad).padding(16.dp), Arrangement.Center, Alignment.CenterHorizontally) {
            Text(fmt, color = p.cream, style = MaterialTheme.typography.displaySmall)
            Spacer(Modifier.height(8.dp))
            Text(date, color = p.warmTan)
            Spacer(Modifier.height(6.dp))
            Text("This is also the time stamped on every Boot Notification you send.", color = p.warmTan.copy(alpha = .8f))
        }
    }
}
