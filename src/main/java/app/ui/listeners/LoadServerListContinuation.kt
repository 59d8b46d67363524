/*
 * Fetches the home page data using only the base parameters and publishes its server list to the
 * view model's state. A failed, empty or unparsable response leaves the current state unchanged.
 */
package app.ui.listeners

import com.lorrolia.app.data.model.HomePageData
import com.lorrolia.app.ui.main.MainViewModel
import timber.log.Timber

/**
 * Load servers from the API continuation.
 * The loading state is reset whether the request succeeds or not.
 */
class LoadServerListContinuation(private val viewModel: MainViewModel) {

    suspend fun invokeSuspend() {
        try {
            viewModel.setLoading(true)
            val repo = viewModel.apiRepository
            val params = repo.requestBuilder.buildBaseParams()
            val result = repo.execute(repo.requestBuilder.buildRequestParams(params))
            if (result.success && !result.data.isNullOrEmpty()) {
                val data = repo.fromJson(HomePageData::class.java, result.data!!)
                val servers = data?.data?.servers
                // A response without servers keeps the list that was loaded before rather than
                // clearing it.
                if (servers != null) {
                    viewModel.serversState.value = servers
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to load server list")
        } finally {
            viewModel.setLoading(false)
        }
    }
}
