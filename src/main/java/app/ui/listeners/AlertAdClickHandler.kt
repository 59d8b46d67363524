/*
 * Reports a click on an alert ad under the given id, then opens the ad's URL with an ACTION_VIEW
 * intent if the ad has one.
 */
package app.ui.listeners

import android.content.Intent
import android.net.Uri
import com.lorrolia.app.data.model.AlertAd
import com.lorrolia.app.ui.main.AcceleratorFragment

internal class AlertAdClickHandler internal constructor(private val fragment: AcceleratorFragment, private val id: String) : (AlertAd) -> Unit {
    override fun invoke(clickedAd: AlertAd) {
        val viewModel = fragment.viewModel
        // The click is reported before the URL check, so ads with a null or empty URL are still
        // counted.
        viewModel.reportClick(id, "alert")
        val adUrl = clickedAd.url
        if (adUrl != null && !adUrl.isEmpty()) {
            try {
                fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(clickedAd.url)))
            } catch (e: Exception) {
            }
        }
    }
}
