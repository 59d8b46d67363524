package nodelist

import com.lorrolia.app.data.model.ServerNode
import com.lorrolia.app.ui.node.ProxyListViewModel
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

// Pings every node that has an IP, at most five at a time, and waits until all are done.
suspend fun CoroutineScope.pingAllServers(nodes: List<ServerNode>, viewModel: ProxyListViewModel) {
    val semaphore = Semaphore(5)
    val delays = ConcurrentHashMap<String, Long>()
    nodes.mapNotNull { node ->
        val ip = node.ip ?: return@mapNotNull null
        val port = node.port?.toIntOrNull() ?: 443
        async { pingOneServer(semaphore, viewModel, ip, port, delays) }
    }.awaitAll()
}
