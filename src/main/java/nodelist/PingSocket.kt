package nodelist

import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Returns the TCP connect time in milliseconds, or -1 when the connection fails.
suspend fun pingServer(ip: String, port: Int): Long = withContext(Dispatchers.IO) {
    try {
        val currentTimeMillis = System.currentTimeMillis()
        val socket = Socket()
        socket.connect(InetSocketAddress(ip, port), 3000)
        val latency = System.currentTimeMillis() - currentTimeMillis
        socket.close()
        latency
    } catch (e: Exception) {
        -1L
    }
}
