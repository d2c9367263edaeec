/*
 * On each ServerConfig emission, runs the view model's listenerRules check and stores the result
 * in _listenerCheck, overwriting the last.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import kotlinx.coroutines.flow.FlowCollector

internal class ListenerCheckCollector(private val viewModel: MainViewModel) : FlowCollector<ServerConfig> {
    override suspend fun emit(config: ServerConfig) {
        viewModel._listenerCheck.value = viewModel.listenerRules.check(config)
    }
}
