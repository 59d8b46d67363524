package app.ui.listeners

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.preferences.PreferenceStore
import com.lorrolia.app.ui.main.MainActivity
import kotlinx.coroutines.launch
import live.qelky.chilvi.R

internal class NodeModeSwitchCoroutine internal constructor(private val activity: MainActivity) {
    suspend fun run() {
        val isPremium = activity.userPreferences.isPremium()
        if (!isPremium) {
            AlertDialog.Builder(activity).setMessage(activity.getText(R.string.node_mode_free_hint)).setPositiveButton(android.R.string.ok, BuyFlowDialogListener(activity)).create().show()
        } else {
            val currentMode = activity.userPreferences.get(PreferenceStore.NODE_MODE, "manual")
            val newMode = if (currentMode == "auto") "manual" else "auto"
            activity.userPreferences.set(PreferenceStore.NODE_MODE, newMode)
            val scope = activity.lifecycleScope
            scope.launch {
                val mode = activity.userPreferences.get(PreferenceStore.NODE_MODE, "manual")
                val labelRes = if (mode == "auto") R.string.node_mode_auto_label else R.string.node_mode_manual_label
                activity.binding.nodeModeLabel.setText(labelRes)
            }
            val toastRes = if (newMode == "auto") R.string.node_mode_switched_auto else R.string.node_mode_switched_manual
            Toast.makeText(activity, toastRes, Toast.LENGTH_SHORT).show()
        }
    }
}
