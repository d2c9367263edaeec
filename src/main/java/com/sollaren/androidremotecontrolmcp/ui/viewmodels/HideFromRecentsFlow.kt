/*
 * Turns a ServerConfig flow into a Boolean flow: each collect runs the upstream collection anew
 * through HideFromRecentsCollector, one flag per config.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HideFromRecentsFlow(
    private val upstream: Flow<ServerConfig>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(
            collector =
                HideFromRecentsCollector(collector),
        )
    }
}
