package com.sollaren.androidremotecontrolmcp.services.channel

import com.sollaren.androidremotecontrolmcp.data.model.EventChannelConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Owns the scope that runs from [start] until [stop]. Config changes only reconfigure
 * listeners while the target identity holds; the dispatcher is restarted only when the
 * target changes and stopped in [stop].
 */
internal class ChannelSession(
    private val parentScope: CoroutineScope,
    private val configs: Flow<EventChannelConfig>,
    val dispatcher: EventDispatcher,
    val configureListeners: (EventChannelConfig) -> Unit,
    private val stopListeners: () -> Unit,
    val requestServiceStop: () -> Unit,
) {
    private var sessionJob: Job? = null

    private var target: Pair<String, String>? = null

    fun start() {
        if (sessionJob != null) return // already running
        // Child of the parent's Job, so cancelling the parent ends the session; the supervisor
        // stops one failing coroutine from cancelling the other.
        val job = SupervisorJob(parentScope.coroutineContext[Job])
        sessionJob = job
        val scope = CoroutineScope(parentScope.coroutineContext + job)
        // Starts collecting in the caller's thread, before start returns, up to the first
        // suspension.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            configs.collect { current ->
                if (!current.enabled || current.endpointUrl.isBlank()) {
                    // Disabled or no endpoint: stop and ask the service to stop.
                    stop()
                    // stop cancelled this coroutine, but nothing suspends before this call, so it
                    // still runs.
                    requestServiceStop()
                } else {
                    val newTarget = current.endpointUrl to current.authToken
                    // Endpoint and token together form the target; changing either restarts the
                    // dispatcher.
                    if (newTarget != target) {
                        dispatcher.start(newTarget.first, newTarget.second)
                        target = newTarget
                    }
                    configureListeners(current)
                }
            }
        }
        scope.launch {
            while (true) {
                // Runs every 30 s, but only once a target exists.
                if (target != null) dispatcher.healthCheck()
                delay(30_000L)
            }
        }
    }

    fun stop() {
        val job = sessionJob ?: return
        // Cleared before cancelling so a repeated stop returns early and start can run again.
        sessionJob = null
        job.cancel()
        stopListeners()
        if (target != null) dispatcher.stop()
        target = null
    }
}

/** Invokes [start] or [stop] on each change of channel eligibility, including the first value. */
internal suspend fun observeChannelEnabled(
    configs: Flow<EventChannelConfig>,
    start: () -> Unit,
    stop: () -> Unit,
) {
    // Starts as null so the first value always triggers start or stop.
    var previous: Boolean? = null
    configs.collect { config ->
        val enabled = config.enabled && config.endpointUrl.isNotBlank()
        if (enabled != previous) {
            previous = enabled
            if (enabled) start() else stop()
        }
    }
}
