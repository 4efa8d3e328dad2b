/*
 * Sets up one Compose window edge to edge, gets the shared view model through its factory, and
 * re-themes the navigation host whenever the stored color profile changes.
 */
package com.eltanix.bootoftheday

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.eltanix.bootoftheday.navigation.BootNavHost
import com.eltanix.bootoftheday.ui.theme.BootOfTheDayTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            val vm: BootAppViewModel = viewModel(factory = BootAppViewModel.factory(this))
            // Collection pauses while the lifecycle is below started, so profile changes only
            // recompose a visible screen.
            val profile by vm.colorProfile.collectAsStateWithLifecycle()
            BootOfTheDayTheme(profile) { BootNavHost(vm) }
        }
    }
}
