/*
 * Holds the server list screen's state as flows. The full, free and paid lists and the ping delays
 * are StateFlows, which keep their last value for any collector. Errors are SharedFlows that carry
 * one-off messages. The refreshing flag can be written only through setLoading and is exposed
 * read-only as isRefreshing.
 */
package com.lorrolia.app.ui.node

import androidx.lifecycle.ViewModel
import app.network.ApiRepository
import com.lorrolia.app.data.model.ServerNode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * State of the server list screen. nodelist.loadServers() fills the lists and reports failures;
 * the ping code fills serverDelays (ip -> ms, -1 on timeout).
 */
@HiltViewModel
class ProxyListViewModel @Inject constructor(
    val repository: ApiRepository
) : ViewModel() {

    val servers = MutableStateFlow<List<ServerNode>>(emptyList())
    val freeServers = MutableStateFlow<List<ServerNode>>(emptyList())
    val paidServers = MutableStateFlow<List<ServerNode>>(emptyList())
    val serverDelays = MutableStateFlow<Map<String, Long>>(emptyMap())

    /**
     * These flows have no replay and no buffer. A message emitted while nobody collects is
     * dropped, so the activity must start its collectors before it triggers a load.
     */
    val errorMessage = MutableSharedFlow<String>()
    val exceptionMessage = MutableSharedFlow<String>()

    private val refreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = refreshing

    fun setLoading(loading: Boolean) {
        refreshing.value = loading
    }
}
