/*
 * Fits anywhere a () -> Unit handler is expected; each call builds an explicit intent and starts
 * the buy-flow activity.
 */
package app.ui.listeners

import android.content.Intent
import com.lorrolia.app.ui.main.MainActivity
import com.lorrolia.app.ui.recharge.BuyFlowActivity

/**
 * Opens the buy flow screen.
 */
class BuyFlowNavigator(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, BuyFlowActivity::class.java))
    }
}
