/*
 * Serves as the adapter's click callback: each tap launches a payment coroutine in the activity's
 * lifecycle scope, so that coroutine ends when the activity is destroyed.
 */
package app.ui.inject

import androidx.lifecycle.lifecycleScope
import com.lorrolia.app.ui.recharge.BuyFlowActivity
import kotlinx.coroutines.launch

internal class ProductClickHandler(private val activity: BuyFlowActivity) : (com.lorrolia.app.data.model.ProductItem) -> Unit {
    override fun invoke(product: com.lorrolia.app.data.model.ProductItem) {
        val scope = activity.lifecycleScope
        scope.launch {
            PayCoroutine(product, activity).run()
        }
    }
}
