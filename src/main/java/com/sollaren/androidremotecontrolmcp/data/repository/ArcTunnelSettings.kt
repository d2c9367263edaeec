package com.sollaren.androidremotecontrolmcp.data.repository

/**
 * Segregated interface for the Free E2E encrypted-tunnel feature settings.
 */
interface ArcTunnelSettings {
    /** Updates the Free E2E tunnel base address. */
    suspend fun updateArcTunnelBaseAddress(baseAddress: String)

    /** Updates whether the tunnel certificate check is enabled. */
    suspend fun updateArcTunnelCtCheckEnabled(enabled: Boolean)

    /**
     * Updates the edge override and its trusted CA as a pair.
     */
    suspend fun updateArcTunnelE2EOverride(edgeOverride: String, trustedCaPem: String)
}
