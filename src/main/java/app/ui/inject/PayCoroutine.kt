/*
 * Turns a tapped product into a payment. It creates an order from the item's price and type,
 * parses the reply into a pay result and opens its payment URL in the in-app web screen; every
 * failure ends in a short toast instead.
 */
package app.ui.inject

import com.lorrolia.app.ui.recharge.BuyFlowActivity

internal class PayCoroutine(private val item: com.lorrolia.app.data.model.ProductItem, private val activity: BuyFlowActivity) {
    suspend fun run() {
        try {
            // An item lacking a price or a type returns silently, with no toast.
            val price = item.price ?: return
            val type = item.type ?: return
            val result = activity.apiRepository.createPayOrder(price, type)
            if (result.success && !result.data.isNullOrEmpty()) {
                val payResult = activity.apiRepository.fromJson(
                    com.lorrolia.app.data.model.PayResult::class.java,
                    result.data
                )
                if (payResult?.payUrl != null) {
                    com.lorrolia.app.ui.web.WebActivity.open(
                        activity,
                        payResult.payUrl,
                        "支付"
                    )
                } else {
                    // A parsed result without a URL shows its own message, or a fixed fallback
                    // when that is also null.
                    val errorMsg = payResult?.msg ?: "获取支付链接失败"
                    android.widget.Toast.makeText(activity, errorMsg, android.widget.Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                android.widget.Toast.makeText(
                    activity,
                    result.errorMsg ?: "支付请求失败",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            // Unlike product loading, every exception here, CancellationException included, is
            // caught and shown as a toast.
            android.widget.Toast.makeText(
                activity,
                "网络错误: ${e.message}",
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
    }
}
