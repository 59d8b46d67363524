/*
 * A suspend function object that runs in a coroutine scope. It sends the status for the activity's
 * messageId through apiRepository, then drives the mark button and a toast from the one result.
 */
package messages

import android.widget.Toast
import com.lorrolia.app.ui.message.MessageDetailActivity
import kotlinx.coroutines.CoroutineScope
import live.qelky.chilvi.R

/** Sends the message's new status (`msg/ticket_up`, type "1" = read) and shows the outcome. */
class MessageStatusTask(private val activity: MessageDetailActivity, private val status: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = activity.apiRepository.updateTicket(activity.messageId, status)
        if (result.success) {
            activity.markButton.isEnabled = false
            activity.markButton.setText(R.string.message_marked)
        }
        // The toast shows on failure too, while the button stays enabled for another try.
        Toast.makeText(activity, if (result.success) R.string.message_marked else R.string.message_mark_failed, Toast.LENGTH_SHORT).show()
    }
}
