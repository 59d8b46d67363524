/*
 * Opens the language settings screen from the main activity whenever this no-argument callback is
 * invoked.
 */
package app.ui.listeners

import android.content.Intent
import com.lorrolia.app.ui.main.MainActivity
import com.lorrolia.app.ui.settings.LanguageActivity

/**
 * Language setting listener.
 */
class LanguageNavigator(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        // The main activity supplies the context for this explicit intent.
        activity.startActivity(Intent(activity, LanguageActivity::class.java))
    }
}
