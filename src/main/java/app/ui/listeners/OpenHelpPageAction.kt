package app.ui.listeners

import androidx.lifecycle.lifecycleScope
import com.lorrolia.app.ui.main.MainActivity
import kotlinx.coroutines.launch

/**
 * Opens the help page from the sidebar in the activity's lifecycle scope.
 */
class OpenHelpPageAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch {
            OpenHelpPageContinuation(activity).invokeSuspend()
        }
    }
}
