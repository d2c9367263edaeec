package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLParameters
import javax.net.ssl.SSLSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Opens a connection out to a dial-back target and upgrades it to the tunnel data protocol
 * over HTTP/1.1. Loopback, wildcard, link-local and multicast targets are refused unless
 * [allowLocalTargets] is set.
 */
class ArcTunnelDialBack(
    /** Host used for TLS SNI and verification and sent as the HTTP Host header. */
    private val controlHost: String,
    /** TLS context for targets that use mutual TLS. */
    private val mtls: SSLContext,
    /** TLS context for HTTPS targets that send no client certificate. */
    private val serverTls: SSLContext,
    private val allowLocalTargets: Boolean = false,
    private val timeoutMs: Long = TIMEOUT_MS,
    private val keepalive: (Socket) -> Unit = ArcTunnelKeepalive::enable,
) {
    data class Target(
        val token: String,
        /** host:port; an IPv6 host may be in brackets. */
        val addr: String,
        val useHttps: Boolean,
        val useMtls: Boolean,
    )

    /** One upgraded dial-back connection: the socket, the reader positioned after the upgrade response, and the raw socket. */
    class Conn(
        val socket: Socket,
        val input: InputStream,
        val raw: Socket,
    )

    /**
     * Opens and upgrades a dial-back connection to [target].
     *
     * The socket is registered with [sessions] before it connects; if the sessions refuse it,
     * the open fails. The whole open is bounded by [timeoutMs] and runs on the IO dispatcher.
     * A timed-out open surfaces as SocketTimeoutException. On failure the socket is released
     * from [sessions].
     */
    suspend fun open(
        target: Target,
        sessions: ArcTunnelSessions,
    ): Conn =
        coroutineScope {
            /**
             * Splitting at the last colon keeps IPv6 colons in the host: "[fe80::1]:8443" gives
             * host "fe80::1" and port 8443. A missing colon or an empty host is refused.
             */
            val colon = target.addr.lastIndexOf(':')
            require(colon > 0) { "bad dial-back address ${target.addr}" }
            val host = target.addr.substring(0, colon).removePrefix("[").removeSuffix("]")
            val port = requireNotNull(target.addr.substring(colon + 1).toIntOrNull()) { "bad dial-back port in ${target.addr}" }

            val raw = Socket()
            /**
             * Holds OPENING until the upgrade or the deadline moves it; only one of them can win
             * the compareAndSet.
             */
            val state = AtomicInteger(OPENING)
            // The sessions refuse new sockets once the control stream has ended.
            if (!sessions.add(raw)) {
                throw IOException("control stream ended before the dial-back to ${target.addr}")
            }
            // The deadline closes raw, so a connect or a blocking DNS lookup in flight fails when it fires.
            val deadline =
                launch {
                    delay(timeoutMs)
                    // Once the upgrade has claimed OPENED, the deadline leaves the socket open.
                    if (state.compareAndSet(OPENING, TIMED_OUT)) ArcTunnelSockets.closeQuietly(raw)
                }
            val result = runCatching { withContext(Dispatchers.IO) { upgrade(raw, host, port, target) } }
            deadline.cancel()
            // finish decides whether the upgrade or the deadline won.
            runCatching {
                finish(state, raw, target.addr, result)
            }.getOrElse { e ->
                // The socket never reaches the caller, so it is released here.
                sessions.release(raw)
                throw e
            }
        }

    /**
     * Settles the race between the deadline and the upgrade. The upgrade wins only from
     * OPENING; otherwise raw is closed and the upgrade's failure is thrown, or
     * SocketTimeoutException if the deadline fired.
     */
    private fun finish(
        state: AtomicInteger,
        raw: Socket,
        addr: String,
        result: Result<Conn>,
    ): Conn {
        // A finished upgrade counts only if the deadline has not fired. Otherwise raw is already
        // closed and the result is discarded.
        if (result.isSuccess && state.compareAndSet(OPENING, OPENED)) return result.getOrThrow()
        ArcTunnelSockets.closeQuietly(raw)
        val cause = result.exceptionOrNull()
        if (state.get() != TIMED_OUT) throw cause ?: IOException("dial-back socket closed by its deadline")
        // The upgrade's own failure, typically from the closed socket, is kept as the cause.
        throw SocketTimeoutException("dial-back to $addr took longer than ${timeoutMs}ms").apply { cause?.let(::initCause) }
    }

    /** Blocking half of [open]; the caller bounds it with [timeoutMs]. */
    private fun upgrade(
        raw: Socket,
        host: String,
        port: Int,
        target: Target,
    ): Conn {
        // May block on DNS; the deadline's close of raw is what bounds it.
        val receiver = InetAddress.getByName(host)
        require(allowLocalTargets || !isLocalTarget(receiver)) { "dial-back target $host is not allowed" }
        raw.tcpNoDelay = true
        raw.connect(InetSocketAddress(receiver, port), timeoutMs.toInt())
        keepalive(raw)
        raw.soTimeout = timeoutMs.toInt() // bounds every read of the handshake

        // The TLS socket is layered on raw with autoClose, so closing either one tears down the
        // connection. raw stays reachable so the deadline can interrupt a stalled handshake.
        val socket: Socket = if (target.useHttps) tls(raw, port, if (target.useMtls) mtls else serverTls) else raw
        socket.getOutputStream().apply {
            write(
                (
                    "GET /api/v1/data HTTP/1.1\r\n" +
                        "Host: $controlHost\r\n" +
                        "Connection: Upgrade\r\n" +
                        "Upgrade: tunneld-dial\r\n" +
                        "X-Dial-Token: ${target.token}\r\n" +
                        "\r\n"
                ).toByteArray(Charsets.US_ASCII),
            )
            flush()
        }
        // The buffered reader may already hold data after the response, so it is handed on with the socket.
        val pushback = BufferedInputStream(socket.getInputStream())
        val status = readStatus(pushback)
        if (status != SWITCHING_PROTOCOLS) throw IOException("dial-back refused: $status")
        // A zero timeout means reads wait indefinitely.
        socket.soTimeout = 0 // the upgraded connection reads without a timeout
        return Conn(socket, pushback, raw)
    }

    private fun tls(
        raw: Socket,
        port: Int,
        ctx: SSLContext,
    ): Socket =
        (ctx.socketFactory.createSocket(raw, controlHost, port, true) as SSLSocket).apply {
            // sslParameters is a copy, so the changes only apply once it is assigned back below.
            val parameters = sslParameters
            parameters.serverNames = listOf(SNIHostName(controlHost))
            parameters.applicationProtocols = arrayOf("http/1.1")
            // The certificate is verified against controlHost, not the dialed address.
            parameters.endpointIdentificationAlgorithm = "HTTPS"
            sslParameters = parameters
            startHandshake()
        }

    private fun readStatus(input: InputStream): Int {
        val status = readLine(input)
        // Headers are discarded, but each one is still bounded by MAX_LINE.
        while (readLine(input).isNotEmpty()) { // header block ends at the blank line
        }
        // "HTTP/1.1 101 Switching Protocols" yields 101; any other protocol prefix or a
        // non-numeric code is refused.
        return status.split(' ').getOrNull(1)?.takeIf { status.startsWith("HTTP/1.") }?.toIntOrNull()
            ?: throw IOException("bad dial-back response: $status")
    }

    // Checked on the resolved address, so names that resolve to local addresses are refused too.
    private fun isLocalTarget(address: InetAddress): Boolean =
        listOf(
            address.isLoopbackAddress,
            address.isAnyLocalAddress,
            address.isLinkLocalAddress,
            address.isMulticastAddress,
        ).any { it }

    /** Reads one LF-terminated line, dropping a trailing CR; lines longer than [MAX_LINE] are refused. */
    private fun readLine(input: InputStream): String {
        val line = StringBuilder()
        var b = input.read()
        while (b >= 0 && b != '\n'.code) {
            // Checked before appending, so a line holds at most MAX_LINE bytes, including a
            // trailing CR.
            if (line.length >= MAX_LINE) throw IOException("dial-back response line too long")
            // Each byte becomes one char, which is exact for the ASCII the response is expected to
            // use.
            line.append(b.toChar())
            b = input.read()
        }
        // End of stream before LF fails even when part of a line was read.
        if (b < 0) throw IOException("dial-back connection closed during the upgrade")
        return line.toString().removeSuffix("\r")
    }

    private companion object {
        const val TIMEOUT_MS = 10_000L
        const val OPENING = 0
        const val OPENED = 1
        const val TIMED_OUT = 2
        const val SWITCHING_PROTOCOLS = 101
        const val MAX_LINE = 8192
    }
}
