/*
 * Click action that starts SessionActivity from the main activity through an explicit intent with
 * no extras.
 */
package app.ui.listeners

import android.content.Intent
import com.lorrolia.app.ui.main.MainActivity
import com.lorrolia.app.ui.session.SessionActivity

internal class OpenSessionAction internal constructor(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, SessionActivity::class.java))
    }
}
