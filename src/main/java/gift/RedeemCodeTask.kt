package gift

import android.widget.Toast
import com.lorrolia.app.data.model.CommonDataResult
import com.lorrolia.app.ui.invite.GiftCodeActivity
import kotlinx.coroutines.CoroutineScope
import live.qelky.chilvi.R

/**
 * Sends the code the user typed: an invite code (`user/exchangeAFF`) when the screen was opened
 * for one, else a gift code (`user/exchange_vip`). Shows the server's message; a success closes
 * the screen.
 */
class RedeemCodeTask(private val activity: GiftCodeActivity, private val code: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repository = activity.apiRepository
        val result = if (activity.type == GiftCodeActivity.TYPE_INVITE) repository.exchangeAffiliate(code) else repository.exchangeViaCode(code)
        val answer = result.data?.takeIf { result.success && it.isNotEmpty() }
            ?.let { runCatching { activity.gson.fromJson(it, CommonDataResult::class.java) }.getOrNull() }?.data
        Toast.makeText(activity, answer?.msg?.takeIf { it.isNotEmpty() } ?: activity.getString(R.string.gift_redeem_failed), Toast.LENGTH_SHORT).show()
        if (answer?.isSuccess() == true) activity.finish()
    }
}
