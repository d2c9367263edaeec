package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import kotlin.ranges.coerceAtMost

/**
 * Capped exponential backoff: 1 s, doubling to a 16 s ceiling, until [reset]. Pure — no sleeping
 * here; the caller applies the delay.
 */
class ArcTunnelBackoff {
    private var current = INITIAL_MS

    fun next(): Long {
        val v = current
        // Returns 1, 2, 4, 8, 16, 16… seconds; the doubled value is capped at MAX_MS.
        current = (current * 2L).coerceAtMost(MAX_MS)
        return v
    }

    fun reset() {
        current = INITIAL_MS
    }

    companion object {
        const val INITIAL_MS = 1_000L
        const val MAX_MS = 16_000L
    }
}
