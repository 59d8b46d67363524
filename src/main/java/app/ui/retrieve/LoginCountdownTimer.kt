/*
 * Counts down 60 seconds on the login screen and shows the seconds left on the get-code button.
 */
package app.ui.retrieve

import android.os.CountDownTimer
import com.lorrolia.app.ui.auth.LoginActivity
import live.qelky.chilvi.R

class LoginCountdownTimer(private val activity: LoginActivity) :
    CountDownTimer(60000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 59400 ms left shows as "59s".
        val seconds = (millisUntilFinished / 1000).toInt()
        activity.binding.btnGetCode.text = "${seconds}s"
    }

    /**
     * Re-enables the button and restores its label.
     */
    override fun onFinish() {
        activity.binding.btnGetCode.isEnabled = true
        activity.binding.btnGetCode.text = activity.getString(R.string.v2_retrieve_get)
    }
}
