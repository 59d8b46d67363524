/*
 * Click action that starts ShareCodeActivity from the main activity through an explicit intent
 * with no extras.
 */
package app.ui.listeners

import android.content.Intent
import com.lorrolia.app.ui.invite.ShareCodeActivity
import com.lorrolia.app.ui.main.MainActivity

internal class OpenShareCodeAction internal constructor(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, ShareCodeActivity::class.java))
    }
}
