package com.sollaren.androidremotecontrolmcp.services.location

import com.sollaren.androidremotecontrolmcp.data.model.LocationData

/**
 * Location provider.
 */
interface LocationProvider {
    /**
     * Gets the current location.
     *
     * @param freshFix If true, requests a new location fix.
     * If false, returns the last cached location.
     * @return Result containing [LocationData] on success.
     */
    suspend fun getLocation(freshFix: Boolean): Result<LocationData>

    /**
     * Kept on the interface so every implementation shares one limit; 10_000 ms lets a fresh fix
     * wait up to 10 seconds.
     */
    companion object {
        /**
         * Maximum time (ms) a fresh fix may take before the call is failed
         * with a timeout error.
         */
        const val FRESH_FIX_TIMEOUT_MS = 10_000L
    }
}
