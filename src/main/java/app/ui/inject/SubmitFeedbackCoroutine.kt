/*
 * Sends a recharge feedback ticket with one attached file and updates the screen from the reply.
 * On success it shows the server message, stores a submit time in shared preferences, and then
 * either closes the activity or starts its countdown. On failure or an exception it shows a toast
 * and turns the submit button back on.
 */
package app.ui.inject

import android.content.Context
import android.widget.Toast
import com.lorrolia.app.data.model.CommonDataResult
import com.lorrolia.app.ui.recharge.RechargeFeedbackActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine that submits a recharge feedback ticket with an attached file.
 */
internal class SubmitFeedbackCoroutine(
    private val activity: RechargeFeedbackActivity,
    private val contact: String,
    private val content: String,
    private val brand: String,
    private val model: String,
    private val remark: String,
    private val imageFile: File
) : suspend (CoroutineScope) -> Unit {
    /**
     * Lets the object be passed where a suspend block taking a scope is expected; the scope itself
     * is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        try {
            // The ticket type is always sent as "3".
            val feedbackType = "3"
            val body = activity.apiRepository.requestBuilder.submitTicket(
                contact, feedbackType, content, brand, model, remark,
            )

            val result = activity.apiRepository.executeWithFile(body, imageFile)
            if (result.success && !result.data.isNullOrEmpty()) {
                val commonResult = try {
                    activity.gson.fromJson(
                        result.data,
                        CommonDataResult::class.java
                    )
                } catch (_: Exception) {
                    null
                }

                val msg = commonResult?.data?.msg ?: "提交成功"
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()

                // Save the submit time from the success token, or the current time if it is not a number
                val successToken = commonResult?.data?.successToken
                if (!successToken.isNullOrEmpty()) {
                    val prefs = activity.getSharedPreferences("recharge_feedback", Context.MODE_PRIVATE)
                    // For example, a token "12345" is stored as 12345, while a non-numeric token
                    // falls back to the current time in seconds.
                    val tokenParsed = successToken.toLongOrNull()
                    val ts = tokenParsed ?: (System.currentTimeMillis() / 1000)
                    prefs.edit().putLong("last_submit_time", ts).apply()
                }

                // Close the screen when the submission succeeded
                val isImmediateSuccess = commonResult?.data?.isSuccess() == true
                if (isImmediateSuccess) {
                    activity.finish()
                } else {
                    // A success that is not immediate leaves the button to the countdown timer
                    // rather than re-enabling it here.
                    activity.startCountdown()
                }
            } else {
                Toast.makeText(
                    activity,
                    result.errorMsg ?: "提交失败",
                    Toast.LENGTH_SHORT
                ).show()
                activity.binding.submitButton.isEnabled = true
            }
        } catch (e: Exception) {
            timber.log.Timber.e(
                e,
                "Submit feedback failed"
            )
            Toast.makeText(activity, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
            activity.binding.submitButton.isEnabled = true
        }
    }
}
