package com.sollaren.androidremotecontrolmcp.services.accessibility

import android.os.Handler

/**
 * Collapses a burst of [schedule] calls into one [action], run [delayMs] after the last call.
 *
 * A screen transition fires several window events in a row; invalidating the node cache once,
 * after the burst, keeps the cache valid during the transition's in-between states no longer than
 * needed and avoids clearing it again and again.
 */
class CacheInvalidationDebouncer(
    private val handler: Handler,
    private val delayMs: Long,
    action: () -> Unit,
) {
    private val runnable = Runnable(action)

    /** (Re)starts the delay; only the last call of a burst leads to [action]. */
    fun schedule() {
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, delayMs)
    }

    /** Drops a pending [action], for a service that is going away. */
    fun cancel() {
        handler.removeCallbacks(runnable)
    }
}
