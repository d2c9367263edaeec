package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.util.Log
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.delay
import okhttp3.Call

/**
 * Silence watchdog: polls the time since the last control frame and, past [SILENCE_NANOS],
 * marks the stall and cancels [call]. Once the call is cancelled it returns.
 */
object ArcTunnelWatchdog {
    private const val TAG = "MCP:ArcTunnelWatchdog"
    const val POLL_MS = 5_000L
    val SILENCE_NANOS: Long = TimeUnit.SECONDS.toNanos(90)

    suspend fun watch(
        call: Call,
        lastFrameAt: AtomicLong,
        silent: AtomicBoolean,
        now: () -> Long = System::nanoTime,
    ) {
        while (true) {
            // After this loop's own cancel the next pass exits here, so cancel is issued only
            // once.
            if (call.isCanceled()) return
            delay(POLL_MS)
            // Subtraction keeps the check correct across nanoTime wraparound; with 5 s polling, a
            // stall is caught 90 to 95 s after the last frame.
            if (now() - lastFrameAt.get() > SILENCE_NANOS) {
                Log.w(TAG, "no control frame for 90s; dropping the connection")
                silent.set(true)
                call.cancel()
            }
        }
    }
}
