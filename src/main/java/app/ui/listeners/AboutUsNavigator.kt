/*
 * Acts as a no-argument function; each call starts the About Us activity through an explicit
 * intent from the main activity.
 */
package app.ui.listeners

import android.content.Intent
import com.lorrolia.app.ui.main.MainActivity
import com.lorrolia.app.ui.settings.AboutUsActivity

/**
 * About Us page listener.
 */
class AboutUsNavigator(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, AboutUsActivity::class.java))
    }
}
