/*
 * Requests an SMS code for the phone through the activity's repository. The button is disabled
 * first and re-enabled on any failure. On success it starts a fresh countdown, which re-enables
 * the button when it finishes.
 */
package app.ui.retrieve

import android.widget.Toast
import com.lorrolia.app.ui.auth.RetrieveActivity

class SendVerifyCodeJob(private val activity: RetrieveActivity, private val phone: String) {
    suspend fun run() {
        try {
            activity.binding.getCodeButton.isEnabled = false
            val response = activity.apiRepository.requestSmsCode(
                countryCode = activity.countryCode,
                phone = phone,
                type = 10
            )
            if (response.success) {
                Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show()
                // Cancelling any earlier timer stops two timers from writing to the same button.
                activity.countDownTimer?.cancel()
                activity.countDownTimer = RetrieveCountdownTimer(activity).start()
            } else {
                Toast.makeText(activity, response.errorMsg ?: "发送失败", Toast.LENGTH_SHORT).show()
                activity.binding.getCodeButton.isEnabled = true
            }
        } catch (e: Exception) {
            Toast.makeText(activity, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
            activity.binding.getCodeButton.isEnabled = true
        }
    }
}
