/*
 * Presents a ServerConfig flow as a ToolPermissionsConfig flow. Each collect starts its own
 * collection of the upstream, wraps the caller's collector in ToolPermissionsCollector and
 * suspends until the upstream completes.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import com.sollaren.androidremotecontrolmcp.data.model.ToolPermissionsConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ToolPermissionsFlow(
    private val upstream: Flow<ServerConfig>,
) : Flow<ToolPermissionsConfig> {
    override suspend fun collect(collector: FlowCollector<ToolPermissionsConfig>) {
        upstream.collect(
            collector =
                ToolPermissionsCollector(collector),
        )
    }
}
