/*
 * Click action that starts GiftCodeActivity from the main activity and passes an "extra_type"
 * extra with the value 2.
 */
package app.ui.listeners

import android.content.Intent
import com.lorrolia.app.ui.invite.GiftCodeActivity
import com.lorrolia.app.ui.main.MainActivity

internal class OpenGiftCodeAction internal constructor(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        val i = Intent(activity, GiftCodeActivity::class.java)
        i.putExtra("extra_type", 2)
        activity.startActivity(i)
    }
}
