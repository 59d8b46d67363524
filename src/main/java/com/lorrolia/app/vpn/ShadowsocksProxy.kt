/*
 * Accepts local SOCKS5 CONNECT requests and relays each one as an encrypted stream to a single
 * configured server. start binds the listener and spawns one thread per accepted client.
 * handleClient does the SOCKS5 handshake and opens the upstream socket, adding TLS and a WebSocket
 * upgrade when the protocol calls for them. It then sends a random IV with the encrypted target
 * and pumps client bytes upstream, while a ShadowsocksRelayTask thread decrypts the reverse
 * direction. The setters write volatile fields that each new connection reads, and the shared
 * sockets set lets stop close every open connection at once.
 */
package com.lorrolia.app.vpn

import android.net.VpnService
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLSocketFactory
import kotlin.concurrent.thread
import timber.log.Timber

/**
 * Local SOCKS5 server on 127.0.0.1:10808 for ws/tls/wss nodes: sing-box's "socks" outbound connects
 * here and each connection is relayed to the node as a Shadowsocks stream (aes-*-cfb, key from
 * EVP_BytesToKey), over TLS for tls/wss and after a WebSocket upgrade for ws/wss.
 */
class ShadowsocksProxy {

    /** Per-connection decrypt state: the cipher is built from the IV the server sends first. */
    class DecryptState(val key: ByteArray) {
        /**
         * relayDecrypt sets this once the server's IV has arrived; it stays null until then.
         */
        var cipher: CfbCipher? = null
    }

    /** AES-CFB128 as a byte stream (the JDK's CFB holds back partial blocks). */
    class CfbCipher(key: ByteArray, iv: ByteArray, private val decrypt: Boolean) {
        /**
         * One-block ECB only encrypts the shift register. CFB uses the block cipher's forward
         * direction for both encryption and decryption, so ENCRYPT_MODE is used even when
         * decrypting.
         */
        private val aes = Cipher.getInstance("AES/ECB/NoPadding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES")) }
        private val register = iv.copyOf()
        private val stream = ByteArray(16)
        /**
         * Starting at 16 makes the first byte produce the first keystream block from the IV.
         */
        private var pos = 16

        fun update(data: ByteArray, off: Int = 0, len: Int = data.size): ByteArray {
            val out = ByteArray(len)
            for (i in 0 until len) {
                // Every 16 bytes, the register is encrypted into the next keystream block; by then
                // it holds the previous 16 ciphertext bytes.
                if (pos == 16) {
                    aes.doFinal(register, 0, 16, stream, 0)
                    pos = 0
                }
                val b = data[off + i]
                out[i] = (b.toInt() xor stream[pos].toInt()).toByte()
                // The register always receives ciphertext: the input byte when decrypting, the
                // output byte when encrypting. Keystream position and register persist across
                // calls, so data split into any chunks yields the same stream.
                register[pos++] = if (decrypt) b else out[i]
            }
            return out
        }
    }

    @Volatile private var serverSocket: ServerSocket? = null
    /**
     * Holds the client and remote sockets currently open, so that stop can close them from another
     * thread. A concurrent set is used because the accept thread and the handler threads add and
     * remove entries.
     */
    private val sockets: MutableSet<Socket> = Collections.newSetFromMap(ConcurrentHashMap())
    @Volatile private var vpnService: VpnService? = null
    @Volatile private var serverIp = ""
    @Volatile private var serverPort = 443
    @Volatile private var method = "aes-256-cfb"
    @Volatile private var password = ""
    @Volatile private var protocol = "ws"
    @Volatile private var aff = ""

    fun setVpnService(service: VpnService) { vpnService = service }
    fun setServerIp(ip: String) { serverIp = ip }
    fun setServerPort(port: Int) { serverPort = port }
    fun setMethod(method: String) { this.method = method }
    fun setPassword(password: String) { this.password = password }
    fun setProtocol(protocol: String) { this.protocol = protocol }
    fun setAff(aff: String) { this.aff = aff }

    /** Keeps a running listener; new settings apply to new connections. */
    fun start() {
        // Returns if an open listener exists; a null or closed one leads to a fresh bind.
        if (serverSocket?.isClosed == false) return
        val server = ServerSocket()
        // Lets a restart rebind port 10808 while old connections on it are still in TIME_WAIT.
        server.reuseAddress = true
        server.bind(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 10808))
        serverSocket = server
        thread(name = "ss-proxy", isDaemon = true) {
            while (!server.isClosed) {
                // accept throws once stop closes the listener, and that ends this loop.
                val client = try { server.accept() } catch (e: IOException) { break }
                sockets.add(client)
                thread(isDaemon = true, block = ShadowsocksClientTask(this, client))
            }
        }
    }

    fun stop() {
        try { serverSocket?.close() } catch (_: IOException) {}
        serverSocket = null
        // Closing each socket makes blocked reads in the handler and relay threads throw, so those
        // threads leave through their finally blocks.
        sockets.forEach { try { it.close() } catch (_: IOException) {} }
        sockets.clear()
    }

    fun handleClient(client: Socket) {
        var remote: Socket? = null
        try {
            val cIn = DataInputStream(client.getInputStream())
            val cOut = client.getOutputStream()
            // SOCKS5 greeting: no authentication
            if (cIn.readUnsignedByte() != 5) return
            // The next byte is the method count. The listed methods are read and ignored, because
            // the reply always chooses method 0, no authentication.
            cIn.readFully(ByteArray(cIn.readUnsignedByte()))
            cOut.write(byteArrayOf(5, 0))
            // Request VER CMD RSV ATYP ADDR PORT; only CONNECT is served
            val head = ByteArray(4).also { cIn.readFully(it) }
            // Byte 1 is CMD. Anything other than 1 (CONNECT) gets reply code 7, command not
            // supported, and the connection closes.
            if (head[1].toInt() != 1) {
                cOut.write(byteArrayOf(5, 7, 0, 1, 0, 0, 0, 0, 0, 0))
                return
            }
            // Keeps ATYP, address and port in SOCKS form, which is also the Shadowsocks target
            // header. Example: ATYP 3 with length byte 11 writes 3 and 11, then reads 11 name
            // bytes plus 2 port bytes.
            val target = ByteArrayOutputStream().apply {
                write(head[3].toInt())
                val len = when (head[3].toInt()) { 1 -> 4; 4 -> 16; else -> cIn.readUnsignedByte().also { write(it) } }
                write(ByteArray(len + 2).also { cIn.readFully(it) })
            }.toByteArray()
            // Success is reported with a zeroed IPv4 bind address before the upstream connection
            // is tried. If the upstream later fails, the client connection is just closed.
            cOut.write(byteArrayOf(5, 0, 0, 1, 0, 0, 0, 0, 0, 0))

            // Read once here so that the TLS and WebSocket choices below agree even if setProtocol
            // runs in the meantime.
            val protocol = protocol
            // The key length is the number in the middle of the method name, in bits: aes-128-cfb
            // gives 128 / 8 = 16 bytes. A name without a number in that position falls back to 32
            // bytes.
            val key = evpBytesToKey(password, method.split("-").getOrNull(1)?.toIntOrNull()?.div(8) ?: 32)
            val plain = Socket()
            remote = plain
            // protect keeps this socket out of the VPN tunnel, so the proxy's own traffic is not
            // routed back into it. This step is skipped when no service has been set.
            vpnService?.protect(plain)
            plain.connect(InetSocketAddress(serverIp, serverPort), 10_000)
            // For tls and wss, TLS is layered over the already connected socket. autoClose is
            // true, so closing the TLS socket also closes the plain one.
            remote = if (protocol == "tls" || protocol == "wss") {
                (SSLSocketFactory.getDefault() as SSLSocketFactory).createSocket(plain, serverIp, serverPort, true)
            } else plain
            sockets.add(remote)
            val rOut = remote.getOutputStream()
            val needsWs = protocol == "ws" || protocol == "wss"
            if (needsWs) {
                val wsKey = Base64.encodeToString(ByteArray(16).also { SecureRandom().nextBytes(it) }, Base64.NO_WRAP)
                // Sends an HTTP upgrade request that carries aff as a query parameter. The relay
                // thread consumes the response, and later bytes are written as they are, after
                // this request.
                rOut.write(("GET /?aff=${URLEncoder.encode(aff, "UTF-8")} HTTP/1.1\r\nHost: $serverIp:$serverPort\r\nUpgrade: websocket\r\n" +
                        "Connection: Upgrade\r\nSec-WebSocket-Key: $wsKey\r\nSec-WebSocket-Version: 13\r\n\r\n").toByteArray())
            }
            // The reverse direction starts before the first payload write, so the handshake
            // response and the server IV are read while this thread sends.
            val relayThread = thread(isDaemon = true, block = ShadowsocksRelayTask(needsWs, this, remote.getInputStream(), cOut, DecryptState(key)))

            val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
            val enc = CfbCipher(key, iv, false)
            // The first upstream bytes are a fresh 16-byte IV followed by the encrypted target
            // header. The same cipher then continues through all client data.
            rOut.write(iv + enc.update(target))
            rOut.flush()
            val buf = ByteArray(8192)
            while (true) {
                val n = cIn.read(buf)
                if (n < 0) break
                rOut.write(enc.update(buf, 0, n))
                rOut.flush()
            }
            // Once the client ends its side, this waits up to 10 seconds for the server-to-client
            // relay before the finally block closes both sockets.
            relayThread.join(10_000)
        } catch (e: Exception) {
            Timber.w(e, "Proxy connection to $serverIp:$serverPort failed")
        } finally {
            remote?.let { try { it.close() } catch (_: IOException) {}; sockets.remove(it) }
            try { client.close() } catch (_: IOException) {}
            sockets.remove(client)
        }
    }

    /**
     * Reads one byte at a time up to the blank line that ends the response headers, so no payload
     * byte after it is consumed. matched counts progress through CR LF CR LF: a stray CR restarts
     * it at 1 and any other byte at 0. Example: CR, LF, CR, CR gives 1, 2, 3, 1. The status line
     * is not checked.
     */
    fun skipWebSocketResponse(input: InputStream) {
        var matched = 0
        while (matched < 4) {
            val b = input.read()
            if (b < 0) throw EOFException("WebSocket handshake closed")
            matched = if (b == "\r\n\r\n"[matched].code) matched + 1 else if (b == '\r'.code) 1 else 0
        }
    }

    fun relayDecrypt(input: InputStream, out: OutputStream, state: DecryptState) {
        try {
            // The server's first 16 bytes are its IV. If fewer arrive, readFully throws
            // EOFException, which is an IOException, so the relay ends with a debug log.
            val iv = ByteArray(16).also { DataInputStream(input).readFully(it) }
            val cipher = CfbCipher(state.key, iv, true).also { state.cipher = it }
            val buf = ByteArray(8192)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                out.write(cipher.update(buf, 0, n))
                out.flush()
            }
        } catch (e: IOException) {
            Timber.d("Proxy relay ended: ${e.message}")
        } finally {
            // Closing the client's output lets the client see end of stream once the server side
            // ends.
            try { out.close() } catch (_: IOException) {}
        }
    }

    /**
     * Derives the key in the EVP_BytesToKey way with MD5, one round and no salt: D1 =
     * MD5(password), then Di = MD5(Di-1 + password). The digests are concatenated and cut to
     * keyLen, so 32 bytes take two digests and 16 take one.
     */
    private fun evpBytesToKey(password: String, keyLen: Int): ByteArray {
        val md5 = MessageDigest.getInstance("MD5")
        val out = ByteArrayOutputStream()
        var prev = ByteArray(0)
        while (out.size() < keyLen) {
            prev = md5.digest(prev + password.toByteArray())
            out.write(prev)
        }
        return out.toByteArray().copyOf(keyLen)
    }
}
