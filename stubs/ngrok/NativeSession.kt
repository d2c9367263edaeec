// Stand-in for ngrok's service behind the SDK's native library (libngrok_java's NativeSession):
// a session refuses an empty authtoken as ngrok does, and each HTTP endpoint is a forwarder on
// 127.0.0.1 that relays every TCP connection to the URL it forwards to, reporting its local URL.
// Like ngrok's edge it serves that URL over HTTPS, with the key the build makes for the stand-ins
// (target/stubs/hosts.p12), when there is one, and adds the edge's X-Forwarded-Proto, -Host and -For
// headers to each request it forwards.
package com.dravodor

import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.URL
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import javax.net.ServerSocketFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import kotlin.concurrent.thread
import stubs.tls

class NativeSession private constructor() : Session {
    private val forwarders = mutableListOf<LocalForwarder>()

    override fun forwardHttp(builder: HttpBuilder, url: URL): Forwarder.Endpoint =
        LocalForwarder(builder.metadata.orElse(""), url).also { synchronized(forwarders) { forwarders += it } }

    override fun close() = synchronized(forwarders) { forwarders.forEach { it.close() } }

    companion object {
        private fun edgeTls(): SSLContext? = File("target/stubs/hosts.p12").takeIf { it.isFile }?.let(::tls)

        @JvmStatic
        fun connect(builder: Session.Builder): Session {
            if (builder.authtoken.orElse("").isBlank()) throw IOException("authentication failed: ERR_NGROK_105 the authtoken is empty")
            return NativeSession()
        }
    }

    private class LocalForwarder(private val metadata: String, private val to: URL) : Forwarder.Endpoint {
        private val server = (edgeTls()?.serverSocketFactory ?: ServerSocketFactory.getDefault()).createServerSocket(0, 50, InetAddress.getLoopbackAddress())
        private val closed = CountDownLatch(1)
        private val id = "ep_" + UUID.randomUUID().toString().replace("-", "")
        private val open = CopyOnWriteArrayList<Socket>()
        private val scheme = if (server is SSLServerSocket) "https" else "http"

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
            thread(isDaemon = true) { pipe(client, upstream, ::requests) }
            pipe(upstream, client)
        }

        private fun pipe(from: Socket, to: Socket, copy: (Socket, Socket) -> Unit = { f, t -> f.getInputStream().copyTo(t.getOutputStream()) }) {
            runCatching { copy(from, to) }
            runCatching { to.shutdownOutput() }
            if (from.isOutputShutdown) listOf(from, to).forEach { it.close(); open -= it }
        }

        /** The client's requests to the origin, each head given the edge's forwarded headers; a chunked body ends the parsing. */
        private fun requests(client: Socket, upstream: Socket) {
            val input = client.getInputStream().buffered()
            val output = upstream.getOutputStream()
            while (true) {
                val head = StringBuilder()
                while (!head.endsWith("\r\n\r\n")) head.append(input.read().takeIf { it >= 0 }?.toChar() ?: return)
                val fields = head.lines().drop(1).filter { ':' in it }.associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
                val forwarded = "X-Forwarded-Proto: $scheme\r\nX-Forwarded-Host: ${fields["host"].orEmpty()}\r\nX-Forwarded-For: ${client.inetAddress.hostAddress}\r\n\r\n"
                output.write((head.removeSuffix("\r\n").toString() + forwarded).toByteArray(Charsets.ISO_8859_1))
                if ("transfer-encoding" in fields) {
                    input.copyTo(output)
                    return
                }
                output.write(input.readNBytes(fields["content-length"]?.toInt() ?: 0))
            }
        }

        override fun getUrl() = "$scheme://127.0.0.1:${server.localPort}"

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
