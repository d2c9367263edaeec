// Stand-in for ngrok's service behind the SDK's native library (libngrok_java's NativeSession):
// a session refuses an empty authtoken as ngrok does, and each HTTP endpoint is a forwarder on
// 127.0.0.1 that relays every TCP connection to the URL it forwards to, reporting its local URL.
package com.dravodor

import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

class NativeSession private constructor() : Session {
    private val forwarders = mutableListOf<LocalForwarder>()

    override fun forwardHttp(builder: HttpBuilder, url: URL): Forwarder.Endpoint =
        LocalForwarder(builder.metadata.orElse(""), url).also { synchronized(forwarders) { forwarders += it } }

    override fun close() = synchronized(forwarders) { forwarders.forEach { it.close() } }

    companion object {
        @JvmStatic
        fun connect(builder: Session.Builder): Session {
            if (builder.authtoken.orElse("").isBlank()) throw IOException("authentication failed: ERR_NGROK_105 the authtoken is empty")
            return NativeSession()
        }
    }

    private class LocalForwarder(private val metadata: String, private val to: URL) : Forwarder.Endpoint {
        private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        private val closed = CountDownLatch(1)
        private val id = "ep_" + UUID.randomUUID().toString().replace("-", "")
        private val open = CopyOnWriteArrayList<Socket>()

        init {
            thread(isDaemon = true) {
                while (!server.isClosed) {
                    val client = runCatching { server.accept() }.getOrNull() ?: break
                    thread(isDaemon = true) { relay(client) }
                }
            }
        }

        private fun relay(client: Socket) {
            val upstream = runCatching { Socket(to.host, if (to.port > 0) to.port else 80) }.getOrElse { client.close(); return }
            open += listOf(client, upstream)
            thread(isDaemon = true) { pipe(client, upstream) }
            pipe(upstream, client)
        }

        private fun pipe(from: Socket, to: Socket) {
            runCatching { from.getInputStream().copyTo(to.getOutputStream()) }
            runCatching { to.shutdownOutput() }
            if (from.isOutputShutdown) listOf(from, to).forEach { it.close(); open -= it }
        }

        override fun getUrl() = "http://127.0.0.1:${server.localPort}"

        override fun getProto() = "http"

        override fun getId() = id

        override fun getMetadata() = metadata

        override fun getForwardsTo() = to.toString()

        override fun join() = closed.await()

        override fun close() {
            server.close()
            open.forEach { runCatching { it.close() } }
            closed.countDown()
        }
    }
}
