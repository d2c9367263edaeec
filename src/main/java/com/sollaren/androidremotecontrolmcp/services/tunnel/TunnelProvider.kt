/*
 * Defines a tunnel contract: start it for a local port and server config, watch its status, then
 * stop it.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import com.sollaren.androidremotecontrolmcp.data.model.TunnelStatus
import kotlinx.coroutines.flow.StateFlow

interface TunnelProvider {

    /**
     * A StateFlow always holds a current status, which new collectors receive first.
     */
    val status: StateFlow<TunnelStatus>

    suspend fun start(localPort: Int, config: ServerConfig)

    suspend fun stop()
}
