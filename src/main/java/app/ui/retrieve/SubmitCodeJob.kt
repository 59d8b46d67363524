/*
 * Checks the entered SMS code for the phone. On success it saves the returned account's oauthId
 * and closes the screen; on failure it shows an error message.
 */
package app.ui.retrieve

import android.widget.Toast
import com.lorrolia.app.data.model.UserData
import com.lorrolia.app.ui.auth.RetrieveActivity

class SubmitCodeJob(
    private val activity: RetrieveActivity,
    private val code: String,
    private val phone: String
) {
    suspend fun run() {
        try {
            activity.binding.submitButton.isEnabled = false
            val response = activity.apiRepository.validateSmsCode(
                countryCode = activity.countryCode,
                vCode = code,
                type = 10,
                phone = phone,
                systemInfo = ""
            )
            if (response.success) {
                // The recovered account's id makes later requests act as that account.
                activity.apiRepository.fromJson(UserData::class.java, response.data ?: "")?.oauthId?.let { activity.apiRepository.saveUuid(it) }
                Toast.makeText(activity, "验证成功", Toast.LENGTH_SHORT).show()
                activity.finish() // 关闭页面
            } else {
                Toast.makeText(activity, response.errorMsg ?: "验证失败", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(activity, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
        } finally {
            // The finally block re-enables submit on every path, including after finish.
            activity.binding.submitButton.isEnabled = true
        }
    }
}
