/*
 * Parses a "host:port" string into a host and port pair, returning null when the string does not
 * fit.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

data class ArcTunnelEdgeOverride(
    val host: String,
    val port: Int,
) {
    companion object {
        private const val MAX_PORT = 65535

        fun parse(value: String): ArcTunnelEdgeOverride? {
            // Splitting at the last colon keeps earlier colons in the host; a colon at index 0
            // (empty host) or a port outside 1..65535 is rejected.
            val colon = value.lastIndexOf(':')
            val port = if (colon > 0) value.substring(colon + 1).toIntOrNull() else null
            if (port == null || port !in 1..MAX_PORT) return null
            return ArcTunnelEdgeOverride(value.substring(0, colon), port)
        }
    }
}
