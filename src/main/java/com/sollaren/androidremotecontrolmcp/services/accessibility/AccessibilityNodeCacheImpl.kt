package com.sollaren.androidremotecontrolmcp.services.accessibility

import android.util.Log
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject

/**
 * Lock-free cache using [AtomicReference] for atomic snapshot swaps.
 *
 * ### Recycling contract
 *
 * [populate] drops old [AccessibilityNodeInfo] references without calling `recycle()` on
 * them; only [clear] recycles the held nodes.
 */
class AccessibilityNodeCacheImpl @Inject constructor() : AccessibilityNodeCache {

    private val cache = AtomicReference<Map<String, CachedNode>>(emptyMap())

    override fun populate(entries: Map<String, CachedNode>) {
        // Copies the entries so later changes to the caller's map cannot alter the published
        // snapshot.
        val newMap = entries.toMap()
        // Atomic swap; a concurrent get sees either the whole old map or the whole new one.
        val old = cache.getAndSet(newMap)
        // The replaced entries are intentionally not recycled.
        Log.d(TAG, "Cache populated with ${newMap.size} entries (dropped ${old.size} old)")
    }

    override fun get(nodeId: String): CachedNode? {
        return cache.get()[nodeId]
    }

    override fun clear() {
        // Detach the map before recycling, so later get calls see the empty map rather than
        // recycled nodes.
        val old = cache.getAndSet(emptyMap())
        recycleEntries(old)
        Log.d(TAG, "Cache cleared (recycled ${old.size} entries)")
    }

    override fun size(): Int {
        return cache.get().size
    }

    /**
     * Recycles all nodes in the given map.
     */
    @Suppress("DEPRECATION")
    private fun recycleEntries(entries: Map<String, CachedNode>) {
        for ((_, cached) in entries) {
            cached.node.recycle()
        }
    }

    companion object {
        private const val TAG = "MCP:NodeCache"
    }
}
