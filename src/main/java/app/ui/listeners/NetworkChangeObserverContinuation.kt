package app.ui.listeners

import com.lorrolia.app.ui.main.MainViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Network change observer continuation.
 * Reloads the server list each time the network changes.
 */
class NetworkChangeObserverContinuation(private val viewModel: MainViewModel) {

    suspend fun invokeSuspend() {
        viewModel.networkMonitor.networkChanged.collect(NetworkChangeCollector(viewModel))
    }

    /**
     * Flow collector to handle network changes
     */
    class NetworkChangeCollector(private val viewModel: MainViewModel) :
        FlowCollector<Unit> {

        override suspend fun emit(value: Unit) {
            Timber.d("Network changed: refreshing server list")
            viewModel.viewModelScope.launch {
                LoadServerListContinuation(viewModel).invokeSuspend()
            }
        }
    }
}
