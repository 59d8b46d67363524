package app.ui.inject

import android.os.CountDownTimer
import com.lorrolia.app.ui.recharge.RechargeFeedbackActivity
import live.qelky.chilvi.R

/**
 * Countdown timer that shows the remaining seconds on the submit button
 * and re-enables the button when it finishes.
 */
internal class FeedbackCountdownTimer(
    private val activity: RechargeFeedbackActivity,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        val seconds = millisUntilFinished / 1000
        activity.binding.submitButton.text = "${seconds}s"
    }

    override fun onFinish() {
        activity.binding.submitButton.isEnabled = true
        activity.binding.submitButton.text = activity.getString(R.string.v2_recharge_submit)
    }
}
