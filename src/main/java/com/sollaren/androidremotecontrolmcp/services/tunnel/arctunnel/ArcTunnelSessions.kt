package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import java.io.Closeable
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Registry of the live resources a tunnel session holds. [closeAll] closes every registered
 * resource and marks the registry shut. [add] refuses a resource arriving after [closeAll]
 * (it is closed and `false` returned) so a resource racing the shutdown cannot leak.
 */
class ArcTunnelSessions(private val onCloseError: (IOException) -> Unit) {
    @Volatile
    private var shut = false
    private val open = ConcurrentHashMap.newKeySet<Closeable>()

    fun size(): Int = open.size

    fun add(c: Closeable): Boolean {
        // Insert before reading shut: either closeAll's snapshot sees this entry, or this call
        // sees shut already set.
        open.add(c)
        if (!shut) return true
        // Whoever wins remove() closes the resource, so it is closed exactly once even when racing
        // closeAll.
        if (open.remove(c)) close(c)
        return false
    }

    fun release(c: Closeable) {
        open.remove(c)
    }

    fun closeAll() {
        shut = true
        for (c in open.toList()) {
            if (open.remove(c)) close(c)
        }
    }

    private fun close(c: Closeable) {
        try {
            c.close()
        } catch (e: IOException) {
            onCloseError(e)
        }
    }
}
