/*
 * Loads the product list for the buy screen. It sends a price-list request through the activity's
 * repository, parses the reply with Gson and fills the adapter, showing the empty text whenever
 * nothing usable arrives. The refresh spinner is switched on first and off in the finally block,
 * so it stops on every path, including cancellation.
 */
package app.ui.inject

import android.view.View
import com.lorrolia.app.data.model.PriceListResponse
import com.lorrolia.app.ui.recharge.BuyFlowActivity

internal class LoadProductsCoroutine(private val activity: BuyFlowActivity) {
    suspend fun run() {
        val view = activity.binding
        view.swipeRefresh.isRefreshing = true
        try {
            // base params + code=getPriceList
            val builder = activity.apiRepository.requestBuilder
            val base = builder.buildBaseParams()
            base.put("code", "getPriceList")
            val result = activity.apiRepository.execute(builder.buildRequestParams(base))
            if (result.success && !result.data.isNullOrEmpty()) {
                // A parse failure yields null, which falls into the empty-list branch below rather
                // than into the network-error catch.
                val priceList = try {
                    activity.gson.fromJson(
                        result.data,
                        PriceListResponse::class.java
                    )
                } catch (e: Exception) {
                    timber.log.Timber.e(e, "Failed to parse price list response"); null
                }
                // Only the first entry's product list is used; any later entries are ignored.
                val products = priceList?.data?.firstOrNull()?.product
                if (!products.isNullOrEmpty()) {
                    activity.productAdapter.setProducts(products)
                    view.emptyText.visibility = View.GONE
                } else {
                    activity.productAdapter.setProducts(emptyList())
                    view.emptyText.visibility = View.VISIBLE
                }
            } else {
                activity.productAdapter.setProducts(emptyList())
                view.emptyText.visibility = View.VISIBLE
                result.errorMsg?.let { timber.log.Timber.w("Load products failed: $it") }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine can stop; catching it here would show a
            // network-error toast when the screen closes.
            if (e is kotlinx.coroutines.CancellationException) throw e
            timber.log.Timber.e(e, "Network error loading products")
            view.emptyText.visibility = View.VISIBLE
            android.widget.Toast.makeText(activity, "网络错误，请重试", android.widget.Toast.LENGTH_SHORT).show()
        } finally {
            view.swipeRefresh.isRefreshing = false
        }
    }
}
