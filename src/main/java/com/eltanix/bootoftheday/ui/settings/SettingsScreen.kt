/*
 * Renders a settings screen where the user picks a color profile and sees the installed app
 * version. The current profile is read from the view model as lifecycle-aware state; tapping a
 * segment calls vm.setColorProfile, and the highlight moves only when colorProfile emits the new
 * value. Back pops the navigation stack.
 */
package com.eltanix.bootoftheday.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.ui.common.AbaScreenScaffold
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette
import com.eltanix.bootoftheday.ui.theme.ColorProfile

@Composable
fun SettingsScreen(
    vm: BootAppViewModel,
    navController: NavController,
) {
    val palette = LocalAbaPalette.current
    val selectedProfile by vm.colorProfile.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // remember runs the package lookup once instead of on every recomposition; a null versionName
    // or any thrown exception both fall back to a dash.
    val version = remember {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "—"
        } catch (_: Exception) {
            "—"
        }
    }

    // The scaffold padding is applied before the 16 dp inset and the vertical scroll, so content
    // scrolls inside the area the scaffold leaves free.
    AbaScreenScaffold(
        title = "Settings",
        onBack = { navController.popBackStack() },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            Text("Profiles", color = palette.warmTan, style = MaterialTheme.typography.titleSmall)
            SingleChoiceSegmentedButtonRow(
                Modifier.padding(vertical = 12.dp),
            ) {
                // Segment order follows the enum order; itemShape rounds only the outer ends, so
                // with three entries index 0 gets the left corners and index 2 the right. Weight
                // 1f gives every segment equal width.
                ColorProfile.entries.forEachIndexed { index, profile ->
                    SegmentedButton(
                        selected = profile == selectedProfile,
                        onClick = { vm.setColorProfile(profile) },
                        shape = SegmentedButtonDefaults.itemShape(index, ColorProfile.entries.size),
                        modifier = Modifier.weight(1f),
                    ) {
                        // A single line keeps long names from making equal-width segments taller.
                        Text(profile.displayName, maxLines = 1)
                    }
                }
            }
            // This text is fixed, so it must be edited by hand when profiles are added or renamed.
            Text(
                text = "Boot OG is the original leather look. USA is royal blue, white, and red. Black Out uses black and charcoal with silver accents.",
                color = palette.warmTan.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(bottom = 24.dp),
            )
            Text("About", color = palette.warmTan, style = MaterialTheme.typography.titleSmall)
            Text("Version $version", color = palette.cream, modifier = Modifier.padding(top = 8.dp))
        }
    }
}
