package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.Preferences

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each emitted Preferences snapshot to a ServerConfig and forwards it downstream.
 */
class ServerConfigMappingCollector<T> (
    private val downstream: FlowCollector<ServerConfig>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws if T is not Preferences.
        val config = mapPreferencesToServerConfig((value as Preferences))
        downstream.emit(config)
    }
}
