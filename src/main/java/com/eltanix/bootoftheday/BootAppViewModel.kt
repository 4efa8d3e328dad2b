/*
 * Holds app-wide UI state: both repositories, built on the application context, and the chosen
 * color profile in a StateFlow backed by a private preferences file. The profile is read once at
 * construction. The companion factory is how the view model must be created, since its constructor
 * needs a Context.
 */
package com.eltanix.bootoftheday

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.eltanix.bootoftheday.data.BootRepository
import com.eltanix.bootoftheday.data.PreOrderRepository
import com.eltanix.bootoftheday.ui.theme.ColorProfile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BootAppViewModel(context: Context) : ViewModel() {
    /**
     * Only the application context is kept, so this view model, which can outlive an activity,
     * holds no reference to the activity passed in.
     */
    private val appContext = context.applicationContext
    val bootRepository = BootRepository(appContext)
    val preOrderRepository = PreOrderRepository(appContext)
    private val themePrefs = appContext.getSharedPreferences("boot_color_profile", Context.MODE_PRIVATE)
    private val _colorProfile = MutableStateFlow(ColorProfile.fromRaw(themePrefs.getString(KEY_PROFILE, null)))
    val colorProfile: StateFlow<ColorProfile> = _colorProfile.asStateFlow()

    fun setColorProfile(profile: ColorProfile) {
        // The flow is updated first so observers redraw at once, while apply() writes the
        // preference in the background.
        _colorProfile.value = profile
        themePrefs.edit().putString(KEY_PROFILE, profile.raw).apply()
    }

    companion object {
        private const val KEY_PROFILE = "bootColorProfile"
        fun factory(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(BootAppViewModel::class.java)) {
                    return BootAppViewModel(context.applicationContext) as T
                }
                throw IllegalArgumentException("Unknown ViewModel: ${modelClass.name}")
            }
        }
    }
}
