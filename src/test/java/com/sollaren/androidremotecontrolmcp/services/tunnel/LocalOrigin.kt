package com.sollaren.androidremotecontrolmcp.services.tunnel

import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.net.HttpURLConnection
import java.net.URL

/** The app's plain-HTTP listener as the tunnels see it: answers every path with its name. */
internal class LocalOrigin : AutoCloseable {
    private val server =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = "origin saw ${exchange.requestURI.path}".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }

    val port: Int get() = server.address.port

    override fun close() = server.stop(0)
}

/** GETs [url] on a fresh connection; null when nothing answers there. */
internal fun fetch(url: String): String? =
    try {
        // Disconnecting drops the socket, so a later fetch can't reuse a kept-alive connection.
        (URL(url).openConnection() as HttpURLConnection).run {
            connectTimeout = 2000
            readTimeout = 5000
            try {
                inputStream.use { it.readBytes().decodeToString() }
            } finally {
                disconnect()
            }
        }
    } catch (e: IOException) {
        null
    }
