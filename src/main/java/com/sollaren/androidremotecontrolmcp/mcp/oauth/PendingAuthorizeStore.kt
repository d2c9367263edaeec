package com.sollaren.androidremotecontrolmcp.mcp.oauth

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Single-use store of pending `/authorize` requests.
 *
 * `consume` atomically returns and removes a still-live request, so each id can be
 * consumed at most once. Expired entries are purged on every access.
 */
class PendingAuthorizeStore {
    private val mutex = Mutex()
    private val entries = LinkedHashMap<String, PendingAuthorizeRequest>()

    suspend fun put(
        id: String,
        request: PendingAuthorizeRequest,
        nowMs: Long,
    ) {
        mutex.withLock {
            purgeExpiredLocked(nowMs)
            // A repeated id replaces the earlier pending request.
            entries[id] = request
        }
    }

    /** Returns the live request for [id] and removes it, or null if absent or expired. */
    suspend fun consume(
        id: String,
        nowMs: Long,
    ): PendingAuthorizeRequest? =
        mutex.withLock {
            // Purging first makes an expired id return null instead of its stale request.
            purgeExpiredLocked(nowMs)
            entries.remove(id)
        }

    private fun purgeExpiredLocked(nowMs: Long) {
        // Because of <=, a request is already expired at exactly expiresAtMs.
        entries.entries.removeAll { it.value.expiresAtMs <= nowMs }
    }
}
