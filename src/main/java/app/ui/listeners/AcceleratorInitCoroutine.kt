/*
 * Restores the global-mode switch from the saved globalProxyKey preference, which defaults to
 * false when nothing is stored.
 */
package app.ui.listeners

import preferences.PreferenceStore
import com.lorrolia.app.ui.main.AcceleratorFragment

internal class AcceleratorInitCoroutine internal constructor(private val fragment: AcceleratorFragment) {
    suspend fun run() {
        val isGlobal = fragment.viewModel.userPreferences.get(PreferenceStore.globalProxyKey, false)
        // flag is raised while the switch is set from code
        fragment.isUpdatingModeSwitch = true
        // Needs the fragment's binding to exist; the !! throws if the view has already been
        // destroyed.
        fragment.binding!!.switchGlobalMode.isChecked = isGlobal
        fragment.isUpdatingModeSwitch = false
    }
}
