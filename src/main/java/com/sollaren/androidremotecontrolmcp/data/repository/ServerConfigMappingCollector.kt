/*
 * Turns a Preferences flow into a ServerConfig flow: each Preferences snapshot is mapped to a
 * ServerConfig and passed at once to the downstream collector.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.Preferences

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig

import kotlinx.coroutines.flow.FlowCollector

class ServerConfigMappingCollector(
    private val downstream: FlowCollector<ServerConfig>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val config = mapPreferencesToServerConfig(value)
        downstream.emit(config)
    }
}
