package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import java.net.ConnectException
import java.net.Socket
import java.net.SocketException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Loopback TCP connect with a short retry window. A refused connection is retried every
 * [RETRY_MS] until the window elapses; other exceptions propagate immediately. Each attempt
 * runs non-cancellably on the IO dispatcher, and a socket obtained after cancellation is closed.
 */
object ArcTunnelLocalConnect {
    const val HOST = "127.0.0.1"
    const val WINDOW_MS = 10_000L
    private const val RETRY_MS = 50L
    private const val NANOS_PER_MS = 1_000_000L

    suspend fun open(
        port: Int,
        windowMs: Long = WINDOW_MS,
    ): Socket {
        // Monotonic clock, so wall-clock changes cannot stretch or cut the window; the default
        // 10_000 ms gives a deadline 10_000_000_000 ns ahead.
        val deadline = System.nanoTime() + windowMs * NANOS_PER_MS
        while (true) {
            // Non-cancellable, so a socket created while cancellation arrives is still returned
            // here and closed below rather than dropped; configure failures are captured too.
            val result = withContext(Dispatchers.IO + NonCancellable) { runCatching { Socket(HOST, port).also { configure(it) } } }
            result.onSuccess { socket ->
                closeIfCancelled(socket)
                return socket
            }
            val failure = requireNotNull(result.exceptionOrNull())
            // Only refused connections are retried. The deadline is checked after an attempt, so
            // even a zero window makes one attempt.
            if (failure !is ConnectException ||
                System.nanoTime() >= deadline
            ) {
                throw failure
            }
            delay(RETRY_MS)
        }
    }

    fun configure(socket: Socket) {
        // Disable Nagle coalescing; close the socket if the option cannot be set.
        try {
            socket.tcpNoDelay = true
        } catch (e: SocketException) {
            ArcTunnelSockets.closeQuietly(socket)
            throw e
        }
    }

    private suspend fun closeIfCancelled(socket: Socket) {
        val context = currentCoroutineContext()
        // Close before ensureActive throws, so a cancelled caller never leaks the socket.
        if (!context.isActive) {
            ArcTunnelSockets.closeQuietly(socket)
        }
        context.ensureActive()
    }
}
