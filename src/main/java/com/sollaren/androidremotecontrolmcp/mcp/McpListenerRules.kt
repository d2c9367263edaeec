package com.sollaren.androidremotecontrolmcp.mcp

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig

/**
 * Regole sul listener persistito oltre quelle di forma del modello.
 */
interface McpListenerRules {
    /**
     * Verifica le regole di start sul listener descritto da [config].
     */
    fun check(config: ServerConfig): ListenerSettingsCheck

    /**
     * Porta del listener del tunnel per [config], o null se non applicabile.
     */
    fun tunnelListenerPort(config: ServerConfig): Int?
}
