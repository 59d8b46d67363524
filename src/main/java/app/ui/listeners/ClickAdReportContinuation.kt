package app.ui.listeners

import com.lorrolia.app.ui.main.MainViewModel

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
            f7.a_2.a.d(e, "Click ad report failed")
        }
    }
}
