/*
 * Runs the free E2E tunnel's start-time certificate renewal and publishes its progress as a
 * StateFlow. renewForStart drops any pending retry signal, sets Renewing, calls enrollment.renew,
 * then ends in Idle on success or Failed on a non-cancellation error, rethrowing any failure.
 * Manual retries pass through a conflated channel: retry signals and awaitRetry waits. clear
 * resets only the state and leaves the channel alone.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.util.Log

import com.sollaren.androidremotecontrolmcp.data.model.ServerLogEntry
import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository

import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Free E2E tunnel certificate renewal engine. App-start renewal calls
 * [ArcTunnelEnrollment.renew] and failure is explicit: [state] becomes
 * [ArcTunnelRenewalState.Failed] and the exception rethrows to fail start.
 */
@Singleton
class ArcTunnelRenewalsImpl
    @Inject
    constructor(
        private val enrollment: ArcTunnelEnrollment,
        private val serverLog: ServerLogRepository,
    ) : ArcTunnelRenewals {
        // Conflated, so at most one retry request is pending: three retry calls before one
        // awaitRetry wake it only once.
        private val retries = Channel<Unit>(Channel.CONFLATED)
        private val _state = MutableStateFlow<ArcTunnelRenewalState>(ArcTunnelRenewalState.Idle)

        /** Observable renewal state (`Idle`/`Renewing`/`Failed`). */
        override val state: StateFlow<ArcTunnelRenewalState> = _state.asStateFlow()

        /**
         * App-start renewal. Failure is explicit ([ArcTunnelRenewalState.Failed])
         * and rethrown so start fails loudly.
         */
        override suspend fun renewForStart(identity: ArcTunnelIdentity) {
            // Drop any stale retry request before a fresh attempt.
            retries.tryReceive()
            // Set before the call so observers see Renewing for the whole attempt.
            _state.value = ArcTunnelRenewalState.Renewing
            runCatching { enrollment.renew(identity, null) }
                .onSuccess {
                    _state.value = ArcTunnelRenewalState.Idle
                    serverLog.log(
                        ServerLogEntry.Type.TUNNEL,
                        "Free E2E tunnel certificate renewed at start",
                    )
                }.onFailure { failure ->
                    if (failure !is CancellationException) {
                        // Falls back to the exception's simple class name when it has no message,
                        // so Failed always carries some text.
                        val message = failure.message ?: failure.javaClass.simpleName
                        Log.e(TAG, "tunnel-start certificate renewal failed", failure)
                        _state.value = ArcTunnelRenewalState.Failed(message)
                        serverLog.log(
                            ServerLogEntry.Type.TUNNEL,
                            "Free E2E tunnel certificate renewal failed: $message",
                        )
                    } else {
                        // A cancelled start returns to Idle without logging, so it neither stays
                        // in Renewing nor shows as Failed.
                        _state.value = ArcTunnelRenewalState.Idle
                    }
                    // Rethrown in both branches, so callers see the failure and cancellation keeps
                    // propagating.
                    throw failure
                }
        }

        override fun retry() {
            // Never suspends; the conflated channel replaces any earlier unconsumed request.
            retries.trySend(Unit)
        }

        override suspend fun awaitRetry() {
            // Consumes the pending request, so the next awaitRetry waits for a new retry call.
            retries.receive()
        }

        override fun clear() {
            _state.value = ArcTunnelRenewalState.Idle
        }

        private companion object {
            private const val TAG = "MCP:ArcTunnelRenewals"
        }
    }
