/*
 * Shows a full-screen random boot picker that reads the repository's boot list and picks one
 * entry, started by shaking the phone or tapping a round flag image. The screen moves through
 * three phases: Waiting shows a prompt and listens to the accelerometer, Spinning flashes random
 * boot photos at a fixed tick for a fixed time, and Result shows the picked boot with buttons to
 * leave or spin again. The phase, the flashing index and the picked boot are remembered state
 * written by one coroutine, and the sensor listener is registered only while waiting with a
 * non-empty list.
 */
package com.eltanix.bootoftheday.ui.shake

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.R
import com.eltanix.bootoftheday.model.BootItem
import com.eltanix.bootoftheday.ui.common.AbaCapsuleButton
import com.eltanix.bootoftheday.ui.common.AbaCircleIconButton
import com.eltanix.bootoftheday.ui.common.BootPhotoImage
import com.eltanix.bootoftheday.ui.common.LeatherBackdrop
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette
import kotlin.math.sqrt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shaking, tapping the flag and Re-Spin all call startSpinning, which is the only code that
 * changes phase. Nothing here sets the phase back to Waiting, so after the first spin only Re-Spin
 * can start another.
 */
@Composable
fun ShakeItScreen(
    vm: BootAppViewModel,
    navController: NavController
) {
    val p = LocalAbaPalette.current
    // The inner function and its coroutine read this delegate on each access, so they see the
    // latest list rather than the one from the recomposition that defined them.
    val boots by vm.bootRepository.boots.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Coroutines launched here are cancelled when the screen leaves composition, which stops an
    // unfinished spin.
    val scope = rememberCoroutineScope()

    // Phase picks what is drawn and is also a key of the sensor effect, so changing it registers
    // or removes the listener.
    var phase by remember { mutableStateOf(Phase.Waiting) }
    // Holds only a position in boots, so the Spinning branch reads it with getOrNull in case the
    // list shrinks mid-spin.
    var spinIndex by remember { mutableIntStateOf(0) }
    var selectedBoot by remember { mutableStateOf<BootItem?>(null) }

    // With a 2800 ms spin and a 120 ms tick, the loop shows roughly 24 photos before the result,
    // counting ticks at 0, 120 and so on up to 2760 ms.
    val spinDurationMs = 2800L
    val tickMs = 120L

    // Returns without changing anything on an empty list, and clears the previous pick before
    // launching so the Result branch cannot show a stale boot.
    fun startSpinning() {
        if (boots.isEmpty()) return
        phase = Phase.Spinning
        spinIndex = 0
        selectedBoot = null

        scope.launch {
            val start = System.currentTimeMillis()
            while (System.currentTimeMillis() - start < spinDurationMs) {
                // Each tick draws a new index, and repeats are allowed, so the same photo can
                // appear twice in a row.
                spinIndex = (0 until boots.size).random()
                delay(tickMs)
            }
            // The final pick is a separate draw, so it need not match the last photo flashed.
            selectedBoot = boots.random()
            phase = Phase.Result
        }
    }

    // Keyed on phase and boots, this effect is disposed as soon as a spin starts, which
    // unregisters the listener, and it registers again if the list changes while waiting.
    DisposableEffect(phase, boots) {
        // DisposableEffect must end with an onDispose block, so each early exit returns an empty
        // one.
        if (phase != Phase.Waiting || boots.isEmpty()) {
            return@DisposableEffect onDispose { }
        }

        val sm = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // On a device with no accelerometer nothing is registered, and the tap target still starts
        // a spin.
        val accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            ?: return@DisposableEffect onDispose { }

        // Each run of the effect starts this at zero, so the first strong jolt after registering
        // always passes the time check.
        var lastShake = 0L

        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent?) {
                if (event == null) return
                val x = event.values[0]
                val y = event.values[1]
                val z = event.values[2]
                // This is the full acceleration, including gravity, divided by standard gravity,
                // so a phone at rest reads about 1 g. For example, x=15, y=20 and z=10 give
                // sqrt(725) ≈ 26.9, and 26.9 / 9.81 ≈ 2.75 g, which counts as a shake.
                val gForce = sqrt((x * x + y * y + z * z).toDouble()) / SensorManager.GRAVITY_EARTH

                // A shake is a jolt above 2.7 g, at most one per 1.2 s
                val now = System.currentTimeMillis()
                // The time guard also covers events that arrive after startSpinning has run but
                // before the effect is disposed.
                if (gForce > 2.7 && now - lastShake > 1_200) {
                    lastShake = now
                    startSpinning()
                }
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
        }

        // SENSOR_DELAY_GAME gives frequent enough readings for a brief jolt to be sampled.
        sm.registerListener(listener, accel, SensorManager.SENSOR_DELAY_GAME)
        onDispose { sm.unregisterListener(listener) }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The leather backdrop appears only while waiting, because the other phases fill the
        // screen with a photo.
        if (phase == Phase.Waiting) {
            LeatherBackdrop()
        }
        when (phase) {
            Phase.Waiting -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Together with the spacer at the bottom, this gives equal weight to three
                    // slots, so the prompt sits in the upper third and the button box in the
                    // middle.
                    Spacer(Modifier.weight(1f))
                    Text(
                        "Shake your Phone",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        color = p.cream,
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        if (boots.isEmpty()) {
                            Text(
                                "Add boots first to use Shake It!",
                                style = MaterialTheme.typography.bodyMedium,
                                color = p.warmTan
                            )
                        } else {
                            // The interaction source is remembered so it survives recomposition;
                            // with no indication set, a tap shows no ripple.
                            val interactionSource = remember { MutableInteractionSource() }
                            Image(
                                painter = painterResource(R.drawable.american_flag_spin_button),
                                contentDescription = "Tap to spin",
                                modifier = Modifier
                                    .size(228.dp)
                                    .offset(y = (-40).dp)
                                    .clip(CircleShape)
                                    .shadow(
                                        elevation = 14.dp,
                                        shape = CircleShape,
                                        spotColor = Color.Black.copy(alpha = 0.38f)
                                    )
                                    .shadow(
                                        elevation = 3.dp,
                                        shape = CircleShape,
                                        spotColor = Color.Black.copy(alpha = 0.15f)
                                    )
                                    .clickable(
                                        interactionSource = interactionSource,
                                        indication = null,
                                        onClick = { startSpinning() }
                                    ),
                                contentScale = ContentScale.Fit
                            )
                        }
                    }
                    Spacer(Modifier.weight(1f))
                }
            }

            Phase.Spinning -> {
                val currentBoot = boots.getOrNull(spinIndex)
                if (currentBoot != null) {
                    // The bytes are requested on every recomposition, which here means once per
                    // tick as spinIndex changes.
                    val bytes = vm.bootRepository.imageBytes(currentBoot)
                    BootPhotoImage(
                        imageBytes = bytes,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

            Phase.Result -> {
                // The remembered value is copied into a local so the null check can smart-cast it.
                val finalBoot = selectedBoot
                if (finalBoot != null) {
                    val bytes = vm.bootRepository.imageBytes(finalBoot)
                    BootPhotoImage(imageBytes = bytes, modifier = Modifier.fillMaxSize())

                    Column(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .padding(bottom = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            "BOOT OF THE DAY!",
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Black,
                            color = p.warmTan
                        )
                        Text(
                            finalBoot.displayName.ifBlank { "" },
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                            color = Color.White
                        )
                        Row(
                            modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp),
                            horizontalArrangement = Arrangement.spacedBy(20.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Accepting the result just leaves the screen; nothing here records
                            // the choice.
                            AbaCapsuleButton(
                                text = "Lets Do It",
                                onClick = { navController.popBackStack() },
                                warmTanStyle = true
                            )
                            // Re-Spin goes straight from Result to Spinning without passing
                            // through Waiting.
                            AbaCapsuleButton(
                                text = "Re-Spin",
                                onClick = { startSpinning() },
                                warmTanStyle = false
                            )
                        }
                    }
                }
            }
        }

        // The close button is drawn after the phase content so it sits on top of any full-screen
        // photo.
        AbaCircleIconButton(
            onClick = { navController.popBackStack() },
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(16.dp)
                .size(40.dp)
        ) {
            Text(
                "✕",
                color = p.warmTan,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Waiting leads to Spinning, which leads to Result, which leads back to Spinning through Re-Spin.
 */
private enum class Phase { Waiting, Spinning, Result }
