package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

/**
 * Tracks the service's in-flight `onStartCommand` calls and reports the last start id once
 * the final in-flight call finishes. Not thread-safe on its own.
 */
class ArcTunnelStartTracker {
    private var active = 0
    private var lastStartId = 0

    /** A start command begins; remembers its id as the latest. */
    fun started(startId: Int) {
        active++
        lastStartId = startId
    }

    /**
     * A start command finished. Returns the latest start id when this was the last
     * in-flight command; null otherwise. Must be called exactly once per [started].
     */
    fun finished(): Int? {
        // Example: started(3), started(4), then finished() returns null and the next finished()
        // returns 4.
        active--
        return if (active == 0) lastStartId else null
    }
}
