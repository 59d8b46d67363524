package app.ui.listeners

import android.content.Intent
import com.lorrolia.app.ui.invite.GiftCodeActivity
import com.lorrolia.app.ui.main.MainActivity

/**
 * Opens the gift code screen (default type: redeem a gift code).
 */
class PrivacyPolicyNavigator(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, GiftCodeActivity::class.java))
    }
}
