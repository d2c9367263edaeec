package com.sollaren.androidremotecontrolmcp.services.accessibility

/**
 * Cache that holds the node ID → [CachedNode] mapping. Node IDs can be resolved from it
 * without rebuilding the accessibility tree.
 */
interface AccessibilityNodeCache {
    /**
     * Populates the cache with node IDs mapped to cached nodes. Any previously held node
     * references are dropped (but not recycled).
     */
    fun populate(entries: Map<String, CachedNode>)

    /** Returns the cached node for the given [nodeId], or `null` if not found. */
    fun get(nodeId: String): CachedNode?

    /** Clears the cache and recycles all held [AccessibilityNodeInfo] references. */
    fun clear()

    /** Returns the current number of entries in the cache. */
    fun size(): Int
}
