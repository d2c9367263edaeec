package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.util.Log
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.BufferedSource

/**
 * The control stream: the phone's single long-lived connection to the tunnel service, over which
 * it receives OPEN, PING and RENEW_NUDGE frames and answers PINGs with a PONG. It reconnects on
 * drop under [ArcTunnelBackoff].
 *
 * A stream that goes silent is detected by the [ArcTunnelWatchdog]; on such a drop
 * [serveControlOnce] evicts the pooled connections so the dead node is not re-dialed from the pool.
 *
 * ## Renewal nudges
 *
 * A RENEW_NUDGE frame starts a renewal via [ArcTunnelControlEvents.onRenewNudge]. Only one renewal
 * runs at a time ([renewalInFlight]) — a nudge arriving while one is in flight is ignored.
 */
class ArcTunnelControl(
    client: OkHttpClient,
    private val net: ArcTunnelNet,
    private val controlHost: String,
    private val opens: ArcTunnelOpenHandler,
    private val events: ArcTunnelControlEvents,
) {
    /**
     * Starts true and is only ever cleared, so a stopped instance never serves again.
     */
    private val running = AtomicBoolean(true)
    private val current = AtomicReference<Call?>(null)

    /** Set while a nudge-driven renewal runs; a nudge that lands meanwhile is ignored. */
    private val renewalInFlight = AtomicBoolean(false)

    /**
     * The address of the edge node that most recently served the control stream, captured from the
     * connection's route. Reported through [ArcTunnelControlEvents.onBound].
     */
    private val node = AtomicReference("unknown")

    private val client: OkHttpClient

    init {
        // The network interceptor runs per attempt, after route selection, so a reconnect
        // refreshes the captured node.
        this.client = client.newBuilder()
            .addNetworkInterceptor { chain ->
                chain.connection()?.route()?.socketAddress?.address?.hostAddress?.let { node.set(it) }
                chain.proceed(chain.request())
            }
            .build()
    }

    /** Whether a nudge-driven renewal is currently in flight. */
    internal val renewing: Boolean get() = renewalInFlight.get()

    /** The clock the silence watchdog reads; replaceable so tests can drive it. */
    internal var watchdogClock: () -> Long = { System.nanoTime() }

    /** Ends the serve→reconnect loop, including any in-flight call. Idempotent. */
    fun stop() {
        running.set(false)
        current.get()?.cancel()
    }

    /**
     * Runs until [stop] (or coroutine cancellation): connect, serve frames until the stream drops,
     * then reconnect under backoff. Sessions opened over one stream belong to that stream and are torn
     * down with it. [events] gets the bound/unbound transitions.
     */
    suspend fun run() = supervisorScope {
        val backoff = ArcTunnelBackoff()
        while (running.get() && isActive) {
            // This is fresh for each attempt, so a stream bound earlier cannot reset backoff for a
            // later attempt that failed.
            val wasBound = AtomicBoolean(false)
            val reason = try {
                withContext(Dispatchers.IO) {
                    serveControlOnce(this@supervisorScope, wasBound)
                }
            } catch (e: CancellationException) {
                // Cancellation must end the loop rather than count as a dropped stream, so it is
                // rethrown before the generic handler below can turn it into a reason.
                throw e
            } catch (e: Exception) {
                // A stream drop is expected; log it and reconnect, reporting its nature as the reason.
                failureReason(e)
            }
            // After stop or cancellation the attempt's outcome is not reported, and neither
            // onAttemptFailed nor onUnbound fires.
            if (!running.get() || !isActive) break
            if (reason != null) events.onAttemptFailed(reason)
            // A stream that reached the bound state restarts backoff from the base step;
            // failed attempts keep climbing.
            if (wasBound.get()) backoff.reset()
            events.onUnbound()
            // delay suspends cancellably, so cancellation during backoff also ends run.
            delay(backoff.next())
        }
    }

    /**
     * Dials once and serves the stream until it ends (clean close), drops (exception), or goes silent
     * (watchdog). Returns the failure reason (null on a clean serve). Blocks the calling thread,
     * which is why [run] invokes it on [Dispatchers.IO].
     */
    private fun serveControlOnce(scope: CoroutineScope, wasBound: AtomicBoolean): String? {
        var requestSink: BufferedSink? = null
        val request = Request.Builder()
            .url(net.url(controlHost, CONTROL_PATH))
            .post(duplexBody { requestSink = it })
            .build()
        val call = client.newCall(request)
        current.set(call)
        if (!running.get()) call.cancel() // stop() can race ahead of publishing `current`

        // An UNDISPATCHED child cancels the in-flight call when the scope is cancelled, so a blocked
        // execute/read does not outlive it.
        val awaitCancel = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                // awaitCancellation never returns normally, so this catch runs only on
                // cancellation, including the cancel in the finally below.
                awaitCancellation()
            } catch (t: Throwable) {
                call.cancel()
                throw t
            }
        }
        val sessions = ArcTunnelSessions { Log.d(TAG, "dial-back session close failed", it) }
        // A blocked read observes nothing, so a silent stream is detected by a separate watchdog.
        val lastFrameAt = AtomicLong(System.nanoTime())
        val silent = AtomicBoolean(false)
        val watchdog = scope.launch {
            ArcTunnelWatchdog.watch(call, lastFrameAt, silent, watchdogClock)
        }
        var response: Response? = null
        try {
            response = call.execute()
            val sink = requestSink
            // A 200 without a captured body sink leaves no way to answer PINGs, so it is reported
            // like a rejection.
            if (response.code == 200 && sink != null) {
                wasBound.set(true)
                events.onBound(node.get())
                readFrames(scope, response.body.source(), sink, sessions, lastFrameAt)
                return null
            }
            Log.w(TAG, "control connect rejected: ${response.code}")
            return "the tunnel service refused the connection (HTTP ${response.code})"
        } catch (e: IOException) {
            // The watchdog ends a silent stream by cancelling the call, which shows up here as an
            // IOException; wrapping it makes the reported reason name the silence instead.
            throw if (silent.get()) IOException(SILENT_REASON, e) else e
        } finally {
            // The nested finally cancels both helper jobs even if closing the sessions, body or
            // response throws.
            try {
                closeGracefully(sessions, requestSink, response)
            } finally {
                awaitCancel.cancel()
                watchdog.cancel()
            }
            // This only clears the slot if it still holds this call.
            current.compareAndSet(call, null)
            if (silent.get()) {
                // A silent node must not be re-dialed from pooled connections.
                client.connectionPool.evictAll()
            }
        }
    }

    /**
     * Ordered close: tear down the sessions, then the request body, then the response. A failing
     * body close must not skip closing [response].
     */
    private fun closeGracefully(sessions: ArcTunnelSessions, sink: BufferedSink?, response: Response?) {
        sessions.closeAll()
        if (sink != null) {
            try {
                sink.close()
            } catch (e: IOException) {
                Log.d(TAG, "control request body close failed", e)
            }
        }
        response?.close()
    }

    /** Logs a failed attempt and turns it into the reason reported to [events]. */
    private fun failureReason(e: Throwable): String =
        when (e) {
            is IOException -> {
                Log.w(TAG, "control connection ended", e)
                // An IOException may carry no message, so the class name stands in as the reason.
                e.message ?: e.javaClass.simpleName
            }
            is IllegalArgumentException -> {
                Log.w(TAG, "control stream torn down on a malformed frame", e)
                MALFORMED_FRAME
            }
            else -> {
                Log.e(TAG, "unexpected control failure; reconnecting", e)
                e.message ?: e.javaClass.simpleName
            }
        }

    /**
     * Reads and dispatches frames until EOF or [stop], stamping [lastFrameAt] on every frame for the
     * watchdog. A malformed frame surfaces as an `IllegalArgumentException`.
     */
    private fun readFrames(
        scope: CoroutineScope,
        source: BufferedSource,
        sink: BufferedSink,
        sessions: ArcTunnelSessions,
        lastFrameAt: AtomicLong,
    ) {
        var next = ArcTunnelFrames.read(source)
        while (next != null && running.get()) {
            // The stamp is set before dispatch, so a slow handler cannot make a live stream look
            // silent.
            lastFrameAt.set(System.nanoTime())
            dispatch(scope, type = next.first, payload = next.second, sink = sink, sessions = sessions)
            // After stop() a frame is no longer read, so nothing queued before the close is dispatched.
            next = if (running.get()) ArcTunnelFrames.read(source) else null
        }
    }

    private fun dispatch(
        scope: CoroutineScope,
        type: Int,
        payload: ByteArray,
        sink: BufferedSink,
        sessions: ArcTunnelSessions,
    ) {
        when (type) {
            // OPEN
            1 -> {
                // A payload that fails to decode throws an IllegalArgumentException, which tears
                // the stream down as MALFORMED_FRAME.
                val open = arcTunnelJson.decodeFromString(ArcTunnelOpenPayload.serializer(), payload.toString(Charsets.UTF_8))
                // Off the read loop so a slow dial-back never stalls pongs or other opens.
                scope.launch { opens.handle(open, sessions) }
            }
            // PING
            2 -> {
                sink.write(ArcTunnelFrames.PONG_FRAME)
                // The flush is needed because without it the PONG could sit in the buffer while
                // the server waits on it.
                sink.flush()
            }
            // RENEW_NUDGE
            4 -> onNudge(scope, payload.toString(Charsets.UTF_8))
            else -> Log.d(TAG, "unknown control frame type $type ignored")
        }
    }

    /** Starts a renewal for the nudge's nonce, unless it has none or a renewal is already in flight. */
    private fun onNudge(scope: CoroutineScope, payloadJson: String) {
        val nonce = arcTunnelJson.decodeFromString(ArcTunnelRenewNudgePayload.serializer(), payloadJson).nonce
        if (nonce.isEmpty()) {
            Log.w(TAG, "RENEW_NUDGE without a nonce ignored")
            return
        }
        // Claiming the flag with compareAndSet makes check-and-set atomic, so two nudges cannot
        // both start a renewal.
        if (!renewalInFlight.compareAndSet(false, true)) {
            Log.i(TAG, "renewal in progress; nudge ignored")
            return
        }
        scope.launch { renew(nonce) }
    }

    private suspend fun renew(nonce: String) {
        try {
            events.onRenewNudge(nonce)
        } finally {
            // The flag is cleared in finally, so a renewal that throws or is cancelled does not
            // block later nudges.
            renewalInFlight.set(false)
        }
    }

    /** A streaming upload (no declared length) of raw bytes, exposing the sink it writes into. */
    private fun duplexBody(capture: (BufferedSink) -> Unit): RequestBody = object : RequestBody() {
        override fun contentType(): MediaType? = null

        // Duplex lets the response be read while this body is still open for writing, which the
        // PING/PONG exchange relies on.
        override fun isDuplex(): Boolean = true

        override fun writeTo(sink: BufferedSink) {
            // This returns at once and leaves the sink open; PONGs are written into it later, and
            // closeGracefully closes it.
            capture(sink)
        }
    }

    companion object {
        private const val TAG = "MCP:ArcTunnelControl"

        private const val CONTROL_PATH = "/api/v1/control"

        /** The failure reason when the watchdog found the stream silent. */
        private const val SILENT_REASON =
            "no data from the tunnel service for 90 s"

        /** The failure reason when the stream was torn down on a malformed frame. */
        private const val MALFORMED_FRAME = "the tunnel service sent a malformed control frame"
    }
}
