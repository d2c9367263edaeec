/*
 * Runs and tracks enrollment of a tunnel identity for each environment, and exposes its progress
 * as a StateFlow of Idle, Enrolling or Failed. requestEnroll and requestRotate only ask
 * ArcTunnelEnrollService to start; execute does the enrollment itself. execute, readyIdentity and
 * renew share one mutex, so enrolling, restoring and renewing an identity never overlap. Identity
 * stores and network clients are cached per environment and shared by every method.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.content.Context
import android.util.Log
import com.sollaren.androidremotecontrolmcp.data.model.ServerLogEntry
import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Production [ArcTunnelEnrollment] backed by the on-disk [ArcTunnelIdentityStore].
 */
@Suppress("detekt:style:ReturnCount")
@Singleton
class ArcTunnelEnrollmentImpl
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
        private val keys: ArcTunnelKeyStore,
        private val serverLog: ServerLogRepository,
    ) : ArcTunnelEnrollment {
        // Starts Idle; execute, the two request methods and renew are the only writers.
        private val _state = MutableStateFlow<ArcTunnelEnrollmentState>(ArcTunnelEnrollmentState.Idle)
        override val state: StateFlow<ArcTunnelEnrollmentState> = _state.asStateFlow()

        private val mutex = Mutex()

        /** Collapses rapid double-taps so concurrent [execute] calls run at most one enrollment. */
        private val requestInFlight = AtomicBoolean(false)

        // Keyed by env.hosts.envKey, so environments that share that key share one store.
        private val stores = ConcurrentHashMap<String, ArcTunnelIdentityStore>()
        // Keyed by the whole ArcTunnelEnv through its equals/hashCode, so envs that differ only in
        // CA or edge override get separate clients.
        private val nets = ConcurrentHashMap<ArcTunnelEnv, ArcTunnelNet>()

        // One enroller serves both the enrollment flow and renew, so both issue certificates the
        // same way.
        private val enroller = ArcTunnelEnroller(keys)
        private val flow = ArcTunnelEnrollmentFlow(keys, enroller)

        override fun store(env: ArcTunnelEnv): ArcTunnelIdentityStore =
            stores.getOrPut(env.hosts.envKey) {
                // Every store lives in the same filesDir/arc-tunnel directory and differs only by
                // the hosts it is given.
                ArcTunnelIdentityStore(File(context.filesDir, STORE_DIR), env.hosts, keys)
            }

        override fun net(env: ArcTunnelEnv): ArcTunnelNet =
            nets.getOrPut(env) {
                ArcTunnelNet(env.trustedCaPem, ArcTunnelEdgeOverride.parse(env.edgeOverride))
            }

        // Yields a URL only when a saved identity exists and its publicChain is non-empty; an
        // identity with an empty chain gives null.
        override fun savedUrl(env: ArcTunnelEnv): String? =
            store(env)
                .load()
                ?.takeIf { it.publicChain.isNotEmpty() }
                ?.let { env.hosts.publicUrl(it.name) }

        // Same pattern as savedUrl: null unless the saved identity carries a non-empty
        // ctAlertPubkey.
        override fun savedCtAlert(env: ArcTunnelEnv): ArcTunnelCtAlert? =
            store(env).load()?.takeIf { it.ctAlertPubkey.isNotEmpty() }?.let {
                ArcTunnelCtAlert(env.hosts.fqdn(it.name), it.ctAlertPubkey)
            }

        override fun requestEnroll(env: ArcTunnelEnv) {
            // A successful start leaves state unchanged; only a refused start sets
            // Failed(START_REFUSED).
            if (!ArcTunnelEnrollService.start(context, env, rotate = false)) {
                _state.value = ArcTunnelEnrollmentState.Failed(START_REFUSED)
            }
        }

        override fun requestRotate(env: ArcTunnelEnv) {
            if (!ArcTunnelEnrollService.start(context, env, rotate = true)) {
                _state.value = ArcTunnelEnrollmentState.Failed(START_REFUSED)
            }
        }

        override suspend fun execute(
            env: ArcTunnelEnv,
            rotate: Boolean,
        ) {
            // Collapse concurrent requests cleanly so a rapid double-tap
            // runs at most one enrollment.
            if (!requestInFlight.compareAndSet(false, true)) return
            // The finally block clears the flag on success, failure or cancellation; if it stayed
            // set, every later execute would return at once.
            try {
                mutex.withLock {
                    _state.value = ArcTunnelEnrollmentState.Enrolling
                    // [rotate] forgets the recorded identity before enrolling again.
                    runCatching {
                        val store = store(env)
                        if (rotate) flow.forget(env, store)
                        // The identity this returns reaches onSuccess, which logs its public URL.
                        flow.enrollOrResume(env, store, net(env))
                    }.onSuccess { identity ->
                        _state.value = ArcTunnelEnrollmentState.Idle
                        serverLog.log(ServerLogEntry.Type.TUNNEL, "Free E2E tunnel enrolled: ${identity.publicUrl()}")
                    }.onFailure { t ->
                        // Cancellation collapses to Idle and is rethrown.
                        if (t is CancellationException) {
                            _state.value = ArcTunnelEnrollmentState.Idle
                            // Rethrowing here leaves withLock, which releases the mutex, and the
                            // finally block still clears requestInFlight.
                            throw t
                        }
                        Log.e(TAG, "enrollment failed", t)
                        // Falls back to the class name, so an exception with a null message is
                        // reported as, for example, "IOException".
                        val message = t.message ?: t::class.java.simpleName
                        _state.value = ArcTunnelEnrollmentState.Failed(message)
                        serverLog.log(ServerLogEntry.Type.TUNNEL, "Free E2E tunnel enrollment failed: $message")
                    }
                }
            } finally {
                requestInFlight.set(false)
            }
        }

        override suspend fun readyIdentity(env: ArcTunnelEnv): ArcTunnelIdentity? =
            mutex.withLock {
                // A missing saved identity makes readyIdentity return null without touching the
                // network.
                val identity = withContext(Dispatchers.IO) { store(env).load() } ?: return@withLock null
                // An expired certificate throws IllegalStateException instead of returning null,
                // so callers must tell the two cases apart.
                check(!identityCertificateExpired(identity)) { "identity certificate expired; get a new name" }
                restoreArcTunnelIdentity(env, identity, keys, net(env))
            }

        override suspend fun renew(
            identity: ArcTunnelIdentity,
            nonce: String?,
        ) {
            mutex.withLock {
                // Builds an env from the identity's base address; it reaches the cached store only
                // when that env yields the same envKey.
                val store = store(ArcTunnelEnv(identity.hosts.baseAddress))
                // Refuse if already forgotten/rotated; re-checked before saving so a deliberate forget cannot be undone.
                check(store.holds(identity)) { "identity ${identity.name} was forgotten; renewal skipped" }
                // Issuing runs while the mutex is held, so execute and readyIdentity wait until it
                // finishes.
                enroller.issue(identity, nonce)
                // If the identity was forgotten during issuing, the result is dropped without an
                // error.
                if (store.holds(identity)) {
                    withContext(Dispatchers.IO) { store.save(identity) }
                    // A completed cycle clears a stale Failed state; CAS keeps
                    // a concurrent fresh failure.
                    (_state.value as? ArcTunnelEnrollmentState.Failed)?.let {
                        // Compares against the exact Failed instance read above, so a different
                        // Failed set in between is kept.
                        _state.compareAndSet(it, ArcTunnelEnrollmentState.Idle)
                    }
                }
            }
        }

        override suspend fun dismissCtAlert(env: ArcTunnelEnv) {
            // Runs without the mutex, unlike readyIdentity and renew.
            withContext(Dispatchers.IO) { store(env).clearCtAlert() }
        }

        companion object {
            private const val TAG = "MCP:ArcTunnelEnrollment"

            /** App-private dir (under `filesDir`) holding the identity stores. */
            const val STORE_DIR = "arc-tunnel"

            /**
             * Failure message when Android refuses the start intent (background-start
             * restriction).
             */
            const val START_REFUSED = "Open the app and try again (background start refused)"
        }
    }
