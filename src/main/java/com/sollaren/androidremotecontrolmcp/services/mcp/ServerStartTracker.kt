/*
 * Lets one thread start a server coroutine and another thread cancel it and wait, up to a time
 * limit, for it to finish unwinding. `launch` stores the started Job. `cancelAndAwait` reads that
 * Job, cancels it and blocks on its join.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Tracks an in-flight server start launched on [scope], so the opposite operation can cancel it
 * and wait for its cleanup to finish. What "start" does is injected at [launch].
 *
 * [job] is held in a [Volatile] slot so that [cancelAndAwait], called from another thread, sees
 * the Job that [launch] assigned.
 */
class ServerStartTracker(
    private val scope: CoroutineScope,
    private val joinTimeoutMs: Long,
) {
    @Volatile
    private var job: Job? = null

    /**
     * Launches the caller-supplied start body on [scope] and records its Job in the volatile slot.
     * Does not block. A second call overwrites the referenced Job.
     */
    fun launch(start: suspend () -> Unit) {
        job = scope.launch { start() }
    }

    /**
     * Cancels the in-flight start Job, if any, and then — bounded by [joinTimeoutMs] — waits for
     * its cleanup to finish. Returns `true` if the start has settled (cancelled and joined, or no
     * Job was ever launched), `false` if the bounded join timed out.
     */
    fun cancelAndAwait(): Boolean {
        // If `launch` was never called there is nothing to wait for, so it reports settled at
        // once.
        val inFlight = job ?: return true
        // This blocks the calling thread until the join completes or `joinTimeoutMs` elapses.
        val settled = runBlocking {
            withTimeoutOrNull(joinTimeoutMs) {
                inFlight.cancelAndJoin()
            }
        }
        // `withTimeoutOrNull` yields null only on timeout, and `cancelAndJoin` returns Unit, so a
        // non-null result means the Job was joined.
        return settled != null
    }
}
