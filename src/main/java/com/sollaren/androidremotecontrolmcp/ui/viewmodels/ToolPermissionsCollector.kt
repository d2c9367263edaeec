/*
 * Projects each emitted ServerConfig to its toolPermissionsConfig and forwards it to the
 * downstream collector, one per config, in arrival order; nothing is filtered or deduplicated.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import com.sollaren.androidremotecontrolmcp.data.model.ToolPermissionsConfig
import kotlinx.coroutines.flow.FlowCollector

class ToolPermissionsCollector(
    private val downstream: FlowCollector<ToolPermissionsConfig>,
) : FlowCollector<ServerConfig> {
    override suspend fun emit(value: ServerConfig) {
        downstream.emit(value = value.toolPermissionsConfig)
    }
}
