/*
 * Fetches the server list through the view model's repository on viewModelScope, publishes the
 * whole list plus free and paid splits by payType, then starts delay probing. The loading flag is
 * set first and cleared in finally, so it resets after success, an error result or a thrown
 * exception.
 */
package nodelist

import androidx.lifecycle.viewModelScope
import com.lorrolia.app.data.model.ServerListResponse
import com.lorrolia.app.ui.node.ProxyListViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

fun ProxyListViewModel.loadServers() {
    viewModelScope.launch {
        try {
            setLoading(true)
            val params = repository.requestBuilder.buildRequestParams(
                repository.requestBuilder.buildBaseParams()
            )
            val result = repository.execute(params)
            // A successful result whose data is null or empty is treated as an error and goes to
            // the else branch.
            if (result.success && !result.data.isNullOrEmpty()) {
                val response = repository.fromJson(
                    ServerListResponse::class.java,
                    result.data
                )
                // If parsing yields null, all three lists are set to empty rather than keeping the
                // old values.
                val serverList = response?.data ?: emptyList()
                servers.value = serverList
                // Anything other than exactly "charge" counts as free, so each server lands in
                // exactly one of the two lists.
                freeServers.value = serverList.filter { it.payType != "charge" }
                paidServers.value = serverList.filter { it.payType == "charge" }
                // This is a separate coroutine in viewModelScope, not awaited here, so loading is
                // cleared before pinging finishes.
                viewModelScope.launch(Dispatchers.IO) {
                    pingAllServers(serverList, this@loadServers)
                }
            } else {
                errorMessage.emit(
                    result.errorMsg
                        ?: "加载失败"
                )
            }
        } catch (e: Exception) {
            Timber.d(e, "Failed to load servers")
            exceptionMessage.emit("加载服务器列表失败")
        } finally {
            setLoading(false)
        }
    }
}
