/*
 * Counts down 60 seconds on the retrieve screen, keeping the get-code button disabled until it
 * finishes.
 */
package app.ui.retrieve

import android.os.CountDownTimer
import com.lorrolia.app.ui.auth.RetrieveActivity

class RetrieveCountdownTimer(private val activity: RetrieveActivity) :
    CountDownTimer(60000, 1000) { // 60秒倒计时，每秒触发一次
    override fun onTick(millisUntilFinished: Long) {
        val seconds = (millisUntilFinished / 1000).toInt()
        activity.binding.getCodeButton.text = "${seconds}s"
        // Disabling on every tick keeps the button locked for the whole countdown.
        activity.binding.getCodeButton.isEnabled = false
    }

    override fun onFinish() {
        activity.binding.getCodeButton.text = "获取验证码"
        activity.binding.getCodeButton.isEnabled = true
    }
}
