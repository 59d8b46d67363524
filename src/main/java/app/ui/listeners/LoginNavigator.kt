package app.ui.listeners

import android.content.Intent
import com.lorrolia.app.ui.auth.LoginActivity
import com.lorrolia.app.ui.main.MainActivity

/**
 * Opens the login screen (no type extra: plain login).
 */
class LoginNavigator(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, LoginActivity::class.java))
    }
}
