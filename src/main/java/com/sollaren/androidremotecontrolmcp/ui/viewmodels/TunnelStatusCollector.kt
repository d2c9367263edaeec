package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import com.sollaren.androidremotecontrolmcp.data.model.TunnelStatus
import kotlinx.coroutines.flow.FlowCollector

internal class TunnelStatusCollector(private val viewModel: MainViewModel) : FlowCollector<TunnelStatus> {
    override suspend fun emit(status: TunnelStatus) {
        // Stores every status, with no filtering here. A connected tunnel reports its roots; the
        // pages give clients the MCP address under each.
        viewModel._tunnelStatus.value =
            if (status is TunnelStatus.Connected) status.copy(endpoints = status.endpoints.map { it.copy(url = "${it.url}/mcp") }) else status
    }
}
