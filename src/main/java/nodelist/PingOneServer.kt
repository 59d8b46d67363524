package nodelist

import com.lorrolia.app.ui.node.ProxyListViewModel
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

// Measures one server while holding a permit and publishes a snapshot of all delays.
suspend fun pingOneServer(
    semaphore: Semaphore,
    viewModel: ProxyListViewModel,
    ip: String,
    port: Int,
    delays: ConcurrentHashMap<String, Long>
) {
    semaphore.withPermit {
        val delay = pingServer(ip, port)
        delays[ip] = delay
        viewModel.serverDelays.update { delays.toMap() }
    }
}
