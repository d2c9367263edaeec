/*
 * Maps each emitted ServerConfig to its hideFromRecents flag and passes that Boolean to the
 * downstream collector, in order.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import kotlinx.coroutines.flow.FlowCollector

class HideFromRecentsCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<ServerConfig> {
    override suspend fun emit(value: ServerConfig) {
        downstream.emit(value = value.hideFromRecents)
    }
}
