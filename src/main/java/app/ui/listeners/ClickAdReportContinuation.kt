/*
 * Sends an ad log for the given code and slot through the view model's repository; invokeSuspend
 * returns normally even when that call throws.
 */
package app.ui.listeners

import com.lorrolia.app.ui.main.MainViewModel
import timber.log.Timber

/**
 * Click advertisement report continuation.
 * Failures are only logged.
 */
class ClickAdReportContinuation(
    private val viewModel: MainViewModel,
    private val adCode: String,
    private val adSlot: String
) {

    suspend fun invokeSuspend() {
        try {
            viewModel.apiRepository.sendAdsLog(adCode, adSlot)
        } catch (e: Exception) {
            Timber.e(e, "Click ad report failed")
        }
    }
}
