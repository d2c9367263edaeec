package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import com.sollaren.androidremotecontrolmcp.data.model.ServerLogEntry

/**
 * LRU cache of [ServerLogEntry] keyed by request id. Access-ordered, so once the size
 * exceeds [maxSize] the least-recently-used entry is dropped.
 */
internal class LruEntryCache(
    private val maxSize: Int,
) : LinkedHashMap<String, ServerLogEntry>(maxSize, LOAD_FACTOR, true) {
    /**
     * Checked after every insert. With access order a get also refreshes an entry, so the entry
     * dropped is the least recently read or written.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ServerLogEntry>?): Boolean = size > maxSize

    private companion object {
        private const val LOAD_FACTOR = 0.75f
    }
}
