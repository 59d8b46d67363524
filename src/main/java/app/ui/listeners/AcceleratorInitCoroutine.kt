package app.ui.listeners

import app.preferences.PreferenceStore
import com.lorrolia.app.ui.main.AcceleratorFragment

internal class AcceleratorInitCoroutine internal constructor(private val fragment: AcceleratorFragment) {
    suspend fun run() {
        val isGlobal = fragment.viewModel.userPreferences.get(PreferenceStore.GLOBAL_MODE, false)
        // flag is raised while the switch is set from code
        fragment.isUpdatingModeSwitch = true
        fragment.binding!!.modeSwitch.isChecked = isGlobal
        fragment.isUpdatingModeSwitch = false
    }
}
