/*
 * Runs at most one tunnel session at a time and reports its state through a status flow. start
 * creates a Session under the mutex, then launches bootstrap on the session's own IO scope.
 * bootstrap loads the enrolled identity, renews a missing or expired certificate, starts the TLS
 * listener through the bound host, and launches the control channel and the swap poll loop.
 * Control-channel callbacks in Events move the status between Connecting, Connected and Error. A
 * renew nudge schedules a certificate swap, which swapLoop carries out by restarting the listener
 * on the same port. bind must precede start, and stop tears the session down with a bounded join.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.util.Log
import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import com.sollaren.androidremotecontrolmcp.data.model.ServerLogEntry
import com.sollaren.androidremotecontrolmcp.data.model.TunnelEndpoint
import com.sollaren.androidremotecontrolmcp.data.model.TunnelProviderType
import com.sollaren.androidremotecontrolmcp.data.model.TunnelStatus
import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository
import com.sollaren.androidremotecontrolmcp.services.tunnel.TunnelListenerHost
import com.sollaren.androidremotecontrolmcp.services.tunnel.TunnelProvider
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Free end-to-end tunnel provider: serves a TLS listener for the enrolled identity,
 * keeps the control channel bound and swaps in renewed certificates.
 */
public class ArcTunnelProvider
@Inject
constructor(
    private val enrollment: ArcTunnelEnrollment,
    private val renewals: ArcTunnelRenewals,
    private val keys: ArcTunnelKeyStore,
    private val ctAlerts: ArcTunnelCtAlerts,
    private val serverLog: ServerLogRepository,
) : TunnelProvider {

    // Read once in start; if it is still null there, start reports an Error status instead of
    // creating a session.
    @Volatile private var listenerHost: TunnelListenerHost? = null

    // A non-null value means a session is running. start and stop read and write it under the
    // mutex.
    @Volatile private var session: Session? = null

    // Written from several coroutines; the bind timeout and onAttemptFailed use compareAndSet so
    // they replace only the status they observed.
    private val _status = MutableStateFlow<TunnelStatus>(TunnelStatus.Disconnected)
    override val status: StateFlow<TunnelStatus> = _status.asStateFlow()
    private val mutex = Mutex()

    /** Sets the listener owner; must be called before [start]. */
    fun bind(host: TunnelListenerHost) {
        listenerHost = host
    }

    /** Certificate Transparency monitor options. */
    internal var ctOptions: ArcTunnelCtMonitor.Options = ArcTunnelCtMonitor.Options()

    /** Cert-swap poll cadence (ms). */
    internal var swapPollMs: Long = SWAP_POLL_MS

    /** Time (ms) to wait for the control channel to bind before reporting an error. */
    internal var bindTimeoutMs: Long = BIND_TIMEOUT_MS

    override suspend fun start(
        localPort: Int,
        config: ServerConfig,
    ) {
        mutex.withLock {
            if (session != null) {
                Log.w(TAG, "Free E2E tunnel already running; start ignored")
                return@withLock
            }
            // runCatching turns a missing host, or a failure while building the scope or
            // environment, into an Error status instead of an exception for the caller.
            val started =
                runCatching {
                    val host =
                        checkNotNull(listenerHost) {
                            "bind() must be called before start()"
                        }
                    // SupervisorJob keeps one failed child (control, swap loop, timer) from
                    // cancelling its siblings; the handler only logs such failures.
                    val jobHandler =
                        CoroutineExceptionHandler { _, t ->
                            Log.e(TAG, "unexpected tunnel session failure", t)
                        }
                    val scope =
                        CoroutineScope(SupervisorJob() + Dispatchers.IO + jobHandler)
                    Session(host, scope, ArcTunnelEnv.from(config), config.arcTunnelCtCheckEnabled)
                }
            // The session is stored and the status set to Connecting before bootstrap is launched,
            // so a stop arriving during bootstrap still finds and closes it.
            started.getOrNull()?.let { s ->
                session = s
                _status.value = TunnelStatus.Connecting
                s.scope.launch { bootstrap(s) }
            }
            started.exceptionOrNull()?.let { t ->
                if (t is CancellationException) throw t
                Log.e(TAG, "Failed to start the free E2E tunnel", t)
                _status.value = TunnelStatus.Error(t.message ?: t.javaClass.simpleName)
            }
        }
    }

    // With no session this just resets the status to Disconnected, so repeated calls are harmless.
    override suspend fun stop() {
        mutex.withLock {
            session?.let { close(it) }
            session = null
            _status.value = TunnelStatus.Disconnected
        }
    }

    /**
     * Bring up the listener and the control channel for the enrolled identity.
     *
     * On failure the session is torn down and the status turns Error — the bootstrap never leaves a dangling listener.
     */
    private suspend fun bootstrap(s: Session) {
        runCatching {
            // error() throws IllegalStateException, so the onFailure branch below shows the
            // not-enrolled message as the Error status.
            val identity = enrollment.readyIdentity(s.env)
                ?: error(NOT_ENROLLED_MESSAGE)
            // A missing or expired certificate is renewed before the listener starts.
            if (identity.certificateMissingOrExpired()) {
                renewForStart(identity)
            }
            val net = identity.net
            val monitor = ArcTunnelCtMonitor(
                ArcTunnelCtMonitor.Deps(
                    identity = identity,
                    store = enrollment.store(s.env),
                    keys = keys,
                    alerts = ctAlerts,
                ),
                scope = s.scope,
                enabled = s.ctCheckEnabled,
                options = ctOptions,
            )
            // Stored before the listener starts because the listener's per-request callback reads
            // s.monitor, and close reads both fields.
            s.identity = identity
            s.monitor = monitor
            // A null pinned port lets the host choose the port; the chosen port lands in s.port
            // for the open handler and later swaps.
            startListener(s, identity, pinnedPort = null)
            monitor.restoreAlert()
            val events = Events(s)
            // The port is passed as a lambda so the handler reads s.port at each use rather than a
            // copy taken now.
            val opens = ArcTunnelOpenHandler(
                net.dialBack(s.env.hosts.controlHost, identity),
                { s.port.get() },
                events,
            )
            val control = ArcTunnelControl(
                client = net.controlClient(identity),
                net = net,
                controlHost = s.env.hosts.controlHost,
                opens = opens,
                events = events,
            )
            s.opens = opens
            s.control = control
            // Armed before the control channel runs, so a channel that never binds is reported
            // after bindTimeoutMs.
            armBindTimeout(s)
            s.scope.launch { control.run() }
            s.scope.launch { swapLoop(s) }
        }.onFailure { t ->
            if (t is CancellationException) throw t
            Log.e(TAG, "Free E2E tunnel session failed", t)
            _status.value = TunnelStatus.Error(t.message ?: t.javaClass.simpleName)
            // NonCancellable lets the listener teardown finish even if this coroutine is being
            // cancelled; the scope is cancelled afterwards to stop every remaining child.
            withContext(NonCancellable + Dispatchers.IO) {
                s.host.stopTlsListener()
            }
            s.scope.cancel()
        }
    }

    /** Retry renewal until it succeeds or the session is stopped. */
    private suspend fun renewForStart(identity: ArcTunnelIdentity) {
        // Each failed attempt shows Error, waits in awaitRetry, then shows Connecting again; only
        // success or cancellation leaves the loop, and clear runs either way.
        try {
            while (true) {
                try {
                    renewals.renewForStart(identity)
                    return
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    _status.value = TunnelStatus.Error(e.message ?: e.javaClass.simpleName)
                    renewals.awaitRetry()
                    _status.value = TunnelStatus.Connecting
                }
            }
        } finally {
            renewals.clear()
        }
    }

    /** Install the TLS listener and read the served certificate's notAfter. */
    private suspend fun startListener(
        s: Session,
        identity: ArcTunnelIdentity,
        pinnedPort: Int?,
    ) {
        try {
            withContext(Dispatchers.IO) {
                s.port.set(
                    s.host.startTlsListener(identity.tlsMaterial(), pinnedPort) {
                        s.monitor?.onRequest()
                    },
                )
                // With no public leaf the served expiry is recorded as 0, and that value is what
                // swapLoop passes to isDue.
                s.servedNotAfterMs.set(identity.publicLeaf()?.notAfter?.time ?: 0L)
            }
        } catch (e: CancellationException) {
            // A cancellation during the bind must not leave a bound socket.
            withContext(NonCancellable + Dispatchers.IO) {
                // Also reached when the cancellation hits after the listener was bound, so no
                // socket outlives a cancelled start or swap.
                s.host.stopTlsListener()
            }
            throw e
        }
    }

    // Order matters: the control channel is stopped first, then the scope is cancelled and joined,
    // then the listener, monitor and network are closed on IO.
    private suspend fun close(s: Session) {
        s.control?.stop()
        // Bounded join: stopping never waits longer than STOP_JOIN_MS for the session's jobs.
        val job = s.scope.coroutineContext[Job]
        job?.cancel()
        // On timeout this yields null and close carries on with teardown instead of waiting
        // further.
        withTimeoutOrNull(STOP_JOIN_MS) { job?.join() }
        withContext(Dispatchers.IO) {
            s.host.stopTlsListener()
            s.monitor?.close()
            s.identity?.net?.close()
        }
    }

    /** Polls every [swapPollMs] and swaps the certificate when due. */
    private suspend fun swapLoop(s: Session) {
        // The loop ends when the session scope is cancelled; delay also throws on cancellation.
        while (s.scope.isActive) {
            delay(swapPollMs)
            // Zero in-flight splices is assumed until bootstrap has set the open handler.
            val inFlight = s.opens?.activeSplices() ?: 0
            if (s.certSwap.isDue(inFlight, s.servedNotAfterMs.get())) {
                swap(s)
            }
        }
    }

    /**
     * Restart the TLS listener on the same port so it serves the
     * current certificate.
     */
    private suspend fun swap(s: Session) {
        // No identity means bootstrap has not finished, so there is nothing to swap yet.
        val identity = s.identity ?: return
        // The ticket is taken before the restart and handed to done only on success; a failed
        // restart never calls done.
        val ticket = s.certSwap.pending()
        // The restart reuses s.port, so clients keep the same port; startListener also re-reads
        // the certificate's expiry.
        runCatching {
            withContext(Dispatchers.IO) {
                s.host.stopTlsListener()
            }
            // startListener re-reads notAfter, so the schedule advances
            // to the renewed cert.
            startListener(s, identity, pinnedPort = s.port.get())
        }.onSuccess {
            s.certSwap.done(ticket)
            // Status is refreshed only while bound, so a swap never overwrites Connecting or a
            // bind-timeout Error.
            if (s.connected.get()) {
                _status.value = connectedStatus(s)
            }
            serverLog.log(
                ServerLogEntry.Type.TUNNEL,
                "Free E2E tunnel certificate renewed and installed",
            )
        }.onFailure { t ->
            if (t is CancellationException) throw t
            // Restart failures recover visibly: report, retry next poll.
            Log.e(TAG, "Tunnel listener restart failed; retrying at the next poll", t)
            // This Error stays until a later successful swap or a new onBound replaces it.
            if (s.connected.get()) {
                _status.value = TunnelStatus.Error("Listener restart failed; retrying: ${t.message}")
            }
        }
    }

    /**
     * Arm the bind timeout: past it a still-connecting status turns
     * Error with "Not connected after N s; still retrying
     * \[: <last failure>\]"; nothing is cancelled.
     */
    private fun armBindTimeout(s: Session) {
        // Re-arming cancels any earlier timer and clears the flag, so only the newest timer can
        // fire.
        s.bindTimeout?.cancel()
        s.bindTimedOut.set(false)
        s.bindTimeout =
            s.scope.launch {
                delay(bindTimeoutMs)
                // Only a still-Connecting status is replaced.
                val error = TunnelStatus.Error(s.notConnectedMessage(bindTimeoutMs))
                // With the default 60000 ms and lastFailure "refused", a still-Connecting status
                // becomes "Not connected after 60 s; still retrying: refused".
                if (_status.compareAndSet(TunnelStatus.Connecting, error)) {
                    s.bindTimedOut.set(true)
                }
            }
    }

    // The endpoint URL is empty when the session has no identity yet.
    private fun connectedStatus(s: Session): TunnelStatus.Connected =
        TunnelStatus.Connected(
            endpoints = listOf(TunnelEndpoint(s.identity?.publicUrl() ?: "", true)),
            providerType = TunnelProviderType.ARC_TUNNEL,
        )

    /** State of one running tunnel session. */
    internal class Session(
        val host: TunnelListenerHost,
        val scope: CoroutineScope,
        val env: ArcTunnelEnv,
        val ctCheckEnabled: Boolean,
    ) {
        // Stays 0 until the first listener start records the bound port.
        val port = AtomicInteger(0)
        val servedNotAfterMs = AtomicLong(0)
        val certSwap = ArcTunnelCertSwap()
        // Set by onBound and cleared by onUnbound; swap and the attempt-failure handler check it
        // before touching the status.
        val connected = AtomicBoolean(false)
        // True only after the timer replaced Connecting, which lets onAttemptFailed keep that
        // Error message current.
        val bindTimedOut = AtomicBoolean(false)

        /** Last bind-attempt failure, appended to the not-connected message. */
        @Volatile var lastFailure: String = ""

        @Volatile var bindTimeout: Job? = null

        @Volatile var identity: ArcTunnelIdentity? = null

        @Volatile var monitor: ArcTunnelCtMonitor? = null

        @Volatile var opens: ArcTunnelOpenHandler? = null

        @Volatile var control: ArcTunnelControl? = null

        fun notConnectedMessage(timeoutMs: Long): String {
            // Integer division drops the remainder: 90500 ms reads "90 s".
            val base = "Not connected after ${timeoutMs / MS_PER_S} s; still retrying"
            return if (lastFailure.isEmpty()) base else "$base: $lastFailure"
        }
    }

    /** Control-channel events → tunnel status. */
    internal inner class Events(
        private val s: Session,
    ) : ArcTunnelControlEvents {
        /**
         * Binding cancels the pending timer and clears the last failure, so a later timeout
         * message starts fresh.
         */
        override fun onBound(node: String) {
            s.bindTimeout?.cancel()
            s.bindTimedOut.set(false)
            s.lastFailure = ""
            s.connected.set(true)
            Log.i(TAG, "Free E2E tunnel control bound via $node")
            _status.value = connectedStatus(s)
        }

        override fun onUnbound() {
            // compareAndSet means only the first unbound after a bind resets the status and
            // re-arms the timer; repeats do nothing.
            if (s.connected.compareAndSet(true, false)) {
                _status.value = TunnelStatus.Connecting
                armBindTimeout(s)
            }
        }

        override fun onAttemptFailed(reason: String) {
            s.lastFailure = reason
            // While timed out, keep the not-connected message current.
            val current = _status.value
            // The status read here is compared again inside compareAndSet, so a status change made
            // meanwhile is not overwritten.
            if (s.bindTimedOut.get() && !s.connected.get() && current is TunnelStatus.Error) {
                _status.compareAndSet(
                    current,
                    TunnelStatus.Error(s.notConnectedMessage(bindTimeoutMs)),
                )
            }
        }

        /**
         * Renewal only schedules the swap; the new certificate is installed later by swapLoop once
         * isDue agrees.
         */
        override suspend fun onRenewNudge(nonce: String) {
            val identity = s.identity ?: return
            try {
                enrollment.renew(identity, nonce)
                s.certSwap.schedule()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Renewal refused / failed: keep serving the current cert.
                Log.w(TAG, "renewal failed; keeping the current certificate", e)
                // A failed renewal leaves the swap schedule untouched and the current listener
                // serving.
                serverLog.log(ServerLogEntry.Type.TUNNEL, "Free E2E tunnel renewal failed: ${e.message}")
            }
        }

        /**
         * Dial-back failures are only logged and do not change the status.
         */
        override fun onDialBackFailed(message: String) {
            Log.w(TAG, message)
        }
    }

    companion object {
        private const val TAG = "MCP:ArcTunnelProvider"
        /**
         * Default for swapPollMs, the wait between swap checks.
         */
        private const val SWAP_POLL_MS = 5_000L
        /**
         * Default for bindTimeoutMs; it also sets the seconds shown in the not-connected message.
         */
        private const val BIND_TIMEOUT_MS = 60_000L
        private const val MS_PER_S = 1_000L
        private const val NOT_ENROLLED_MESSAGE = "Not enrolled: enable Remote Access in Settings \u2192 Tunnel first"

        /**
         * Upper bound on how long close waits for the session's jobs before tearing resources
         * down.
         */
        @Suppress("MagicNumber")
        private const val STOP_JOIN_MS = 1_000L
    }
}
