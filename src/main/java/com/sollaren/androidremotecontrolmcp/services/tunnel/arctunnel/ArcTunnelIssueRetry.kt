package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import java.io.IOException
import java.security.ProviderException
import kotlinx.coroutines.delay

/**
 * The bounded retry loop around one issue attempt: retryable API replies and bare IOException
 * failures are retried with a backoff, KeyStore backend ProviderExceptions get their own short
 * retry budget, and anything else propagates.
 */
object ArcTunnelIssueRetry {

    /** Transient failures retried this many times. */
    const val RETRIES = 3

    /** Base backoff between re-issues, in milliseconds. */
    private const val STEP_WAIT_MS = 5000L

    /** KeyStore backend throws retried this many times. */
    const val KEYGEN_RETRIES = 5

    /** Wait between KeyStore backend throw retries, in milliseconds. */
    const val KEYGEN_WAIT_MS = 2000L

    /**
     * Runs [issue], retrying failures.
     *
     * A [ProviderException] is retried up to [KEYGEN_RETRIES] times after [KEYGEN_WAIT_MS],
     * keeping the current nonce. Otherwise a retryable API reply
     * ([ArcTunnelApiException.retryable]) or a transport IOException waits the server's
     * `Retry-After` (seconds, converted) or [STEP_WAIT_MS] (linear per-attempt backoff)
     * and re-issues with a fresh nonce. Anything else — and any failure once [RETRIES]
     * re-issues are spent — propagates unchanged.
     *
     * @param nonce the nonce held for the first attempt; null means "fetch a fresh one".
     * @param issue the issue flow; receives the nonce to use.
     * @param freshNonce asks the server for a brand-new nonce (used after a transient failure).
     * @param onRetry logging hook, called before each wait with the attempt, wait and cause.
     */
    suspend fun run(
        nonce: String?,
        issue: suspend (String) -> Unit,
        freshNonce: suspend () -> String,
        onRetry: (attempt: Int, waitMs: Long, cause: Throwable) -> Unit,
    ) {
        // The nonce survives ProviderException retries and is cleared only after a transient
        // failure, so the KeyStore path re-issues with the same nonce.
        var current = nonce
        var retries = 0
        var keyGenRetries = 0
        while (true) {
            try {
                // A fetched nonce is stored so a ProviderException retry reuses it. A failing
                // freshNonce call lands in the same catch and draws on the transient budget.
                val n = current ?: freshNonce().also { current = it }
                issue(n)
                return
            } catch (e: Throwable) {
                when {
                    // A KeyStore backend ProviderException may be transient: wait 2s and
                    // retry up to 5 times with the same nonce.
                    e is ProviderException && keyGenRetries < KEYGEN_RETRIES -> {
                        // This budget is never reset. The run allows at most 5 KeyStore waits in
                        // total, and the sixth ProviderException is rethrown by the else branch.
                        keyGenRetries++
                        onRetry(keyGenRetries, KEYGEN_WAIT_MS, e)
                        delay(KEYGEN_WAIT_MS)
                    }
                    else -> {
                        val wait = waitMs(e, retries)
                        // RETRIES counts re-issues, so transient failures allow at most 4 issue
                        // attempts.
                        if (wait == null || retries >= RETRIES) throw e
                        retries++
                        onRetry(retries, wait, e)
                        delay(wait)
                        current = null
                    }
                }
            }
        }
    }

    /** The backoff for [t] after [retry] prior re-issues, or null when [t] must propagate. */
    fun waitMs(t: Throwable, retry: Int): Long? = when (t) {
        is ArcTunnelApiException -> when {
            !t.retryable -> null
            // Retry-After replaces the linear step: 3 s becomes 3000 ms. Without it, waits are
            // 5000, 10000 and then 15000 ms.
            t.retryAfterSec > 0 -> t.retryAfterSec * MS_PER_S
            else -> (retry + 1) * STEP_WAIT_MS
        }
        is IOException -> (retry + 1) * STEP_WAIT_MS
        else -> null
    }

    private const val MS_PER_S = 1000L
}
