/*
 * Writes each emitted ServerStatus into the view model's _serverStatus, replacing the previous
 * value with no filtering or comparison.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import com.sollaren.androidremotecontrolmcp.data.model.ServerStatus
import kotlinx.coroutines.flow.FlowCollector

internal class ServerStatusCollector(private val viewModel: MainViewModel) : FlowCollector<ServerStatus> {
    override suspend fun emit(status: ServerStatus) {
        viewModel._serverStatus.value = status
    }
}
