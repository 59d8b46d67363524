/*
 * For paid users, toggles the node mode between auto and manual. Other users get a hint dialog,
 * and its OK button is handled by BuyFlowDialogListener. After the new mode is saved, the label on
 * the main screen is refreshed from a separate coroutine, and a toast confirms the switch.
 */
package app.ui.listeners

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import preferences.PreferenceStore
import com.lorrolia.app.ui.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import live.qelky.chilvi.R

internal class NodeModeSwitchCoroutine internal constructor(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val isPremium = activity.userPreferences.isUserPaid()
        if (!isPremium) {
            AlertDialog.Builder(activity).setMessage(activity.getText(R.string.node_mode_free_hint)).setPositiveButton(android.R.string.ok, BuyFlowDialogListener(activity)).create().show()
        } else {
            val currentMode = activity.userPreferences.get(PreferenceStore.nodeModeKey, "manual")
            // Any stored value other than "auto" switches to "auto". For example, the default
            // "manual" becomes "auto", and "auto" becomes "manual".
            val newMode = if (currentMode == "auto") "manual" else "auto"
            activity.userPreferences.put(PreferenceStore.nodeModeKey, newMode)
            val scope = activity.lifecycleScope
            scope.launch {
                // The label reads the mode back from preferences after the put, while the toast
                // below uses newMode directly.
                val mode = activity.userPreferences.get(PreferenceStore.nodeModeKey, "manual")
                val labelRes = if (mode == "auto") R.string.node_mode_auto_label else R.string.node_mode_manual_label
                activity.binding.nodeModeLabel.setText(labelRes)
            }
            val toastRes = if (newMode == "auto") R.string.node_mode_switched_auto else R.string.node_mode_switched_manual
            Toast.makeText(activity, toastRes, Toast.LENGTH_SHORT).show()
        }
    }
}
