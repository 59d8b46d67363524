package app.ui.listeners

import androidx.lifecycle.lifecycleScope
import com.lorrolia.app.ui.main.MainActivity
import kotlinx.coroutines.launch

/**
 * Checks for an app update from the sidebar in the activity's lifecycle scope.
 */
class ContactNavigator(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch {
            CheckUpdateContinuation(activity).invokeSuspend()
        }
    }
}
