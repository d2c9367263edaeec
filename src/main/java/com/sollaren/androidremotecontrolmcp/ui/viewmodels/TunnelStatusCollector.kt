package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import com.sollaren.androidremotecontrolmcp.data.model.TunnelStatus
import kotlinx.coroutines.flow.FlowCollector

internal class TunnelStatusCollector(private val viewModel: MainViewModel) : FlowCollector<TunnelStatus> {
    override suspend fun emit(status: TunnelStatus) {
        // Stores every status as received, with no filtering here.
        viewModel._tunnelStatus.value = status
    }
}
