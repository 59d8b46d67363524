/*
 * Requests the recommended apps with mod "index" and code "getAdApp", parses the reply into a
 * RecommendResponse and hands its data to the callback. The class can be passed directly as a
 * suspend (CoroutineScope) -> Unit block; invoke ignores the scope and delegates to invokeSuspend.
 */
package app.ui.listeners

import com.lorrolia.app.data.model.RecommendData
import com.lorrolia.app.data.model.RecommendResponse
import com.lorrolia.app.ui.main.MainViewModel
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * Loads the recommended apps from the server continuation.
 * The result is stored in the view model and passed to the callback; null on failure.
 */
class LoadRecommendAppsContinuation(
    private val viewModel: MainViewModel,
    private val callback: (RecommendData?) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = invokeSuspend()

    suspend fun invokeSuspend() {
        try {
            val repo = viewModel.apiRepository
            val params = repo.requestBuilder.buildBaseParams().apply {
                put("mod", "index")
                put("code", "getAdApp")
            }
            val result = repo.execute(repo.requestBuilder.buildRequestParams(params))
            if (result.success && !result.data.isNullOrEmpty()) {
                val parsed = repo.fromJson(RecommendResponse::class.java, result.data!!)
                // The view model is updated before the callback runs, so recommendData already
                // holds the new value when the callback is called. A null parse result also sets
                // it to null.
                viewModel.recommendData = parsed?.data
                callback(parsed?.data)
            } else {
                Timber.w("getRecommendApp failed: ${result.errorMsg}")
                callback(null)
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to load recommend apps")
            callback(null)
        }
    }
}
