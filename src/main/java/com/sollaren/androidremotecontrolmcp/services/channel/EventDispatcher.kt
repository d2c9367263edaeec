package com.sollaren.androidremotecontrolmcp.services.channel

import com.sollaren.androidremotecontrolmcp.data.model.ChannelConnectionStatus
import com.sollaren.androidremotecontrolmcp.data.model.ChannelEvent
import kotlinx.coroutines.flow.StateFlow

/** Pushes channel events to the user's endpoint and reports whether it is reachable. */
interface EventDispatcher {
    val status: StateFlow<ChannelConnectionStatus>

    /** Targets [endpointUrl] with [authToken]; called again whenever either changes. */
    fun start(
        endpointUrl: String,
        authToken: String,
    )

    fun dispatch(event: ChannelEvent)

    /** Probes the endpoint and resends what failed to go out. */
    suspend fun healthCheck()

    fun stop()
}
