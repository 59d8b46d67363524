/*
 * Click action that starts CustomerServiceActivity from the main activity through an explicit
 * intent with no extras.
 */
package app.ui.listeners

import android.content.Intent
import com.lorrolia.app.ui.feedback.CustomerServiceActivity
import com.lorrolia.app.ui.main.MainActivity

internal class OpenCustomerServiceAction internal constructor(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, CustomerServiceActivity::class.java))
    }
}
