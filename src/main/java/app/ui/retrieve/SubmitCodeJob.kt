package app.ui.retrieve

import android.widget.Toast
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
                uuid = activity.uuid,
                code = code,
                areaId = 10,
                phone = phone,
                verifyCode = ""
            )
            if (response.success) {
                Toast.makeText(activity, "验证成功", Toast.LENGTH_SHORT).show()
                activity.finish() // 关闭页面
            } else {
                Toast.makeText(activity, response.errorMsg ?: "验证失败", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(activity, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
        } finally {
            activity.binding.submitButton.isEnabled = true
        }
    }
}
