package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import java.io.IOException
import java.security.ProviderException

import kotlinx.coroutines.delay

/**
 * Automatic retries of enrolment ([ArcTunnelEnrollment.execute]). [run] retries the operation
 * honouring the server's Retry-After.
 *
 * Pure (decoupled from Android).
 */
internal object ArcTunnelEnrollRetry {

    /** Maximum automatic retries after the first attempt (4 attempts in total). */
    const val RETRIES = 3

    /**
     * Converts Retry-After seconds to ms: 5 s waits 5000 ms, while 0 s is raised to
     * REFUSAL_WAIT_MS.
     */
    private const val MS_PER_S = 1_000L

    /** Fixed wait after a transport (I/O) fault before the next attempt. */
    const val NETWORK_WAIT_MS = 2_000L

    /** Fixed wait after a Keystore failure ([ProviderException]). */
    const val KEYGEN_WAIT_MS = 3_000L

    /** Minimum wait after a retryable API error. */
    const val REFUSAL_WAIT_MS = 1_000L

    /**
     * The automatic wait (ms) before the next attempt, or null when [t] is not worth
     * retrying. Retryable API errors wait for Retry-After (at least [REFUSAL_WAIT_MS]), transport
     * errors get [NETWORK_WAIT_MS] and Keystore errors get [KEYGEN_WAIT_MS].
     */
    fun waitMs(t: Throwable): Long? = when (t) {
        is ArcTunnelApiException -> if (t.retryable) {
            (t.retryAfterSec * MS_PER_S).coerceAtLeast(REFUSAL_WAIT_MS)
        } else {
            null
        }
        is IOException -> NETWORK_WAIT_MS
        // Keystore unavailable.
        is ProviderException -> KEYGEN_WAIT_MS
        else -> null
    }

    /**
     * Executes [enroll] with a nonce from [freshNonce]; on an automatically-retryable failure (see
     * [waitMs]) it reports the retry through [onRetry], pauses for that wait and retries, up to
     * [RETRIES] times. Any other failure is thrown immediately.
     */
    suspend fun <T> run(
        freshNonce: suspend () -> String,
        enroll: suspend (nonce: String) -> T,
        onRetry: (attempt: Int, waitMs: Long, error: Throwable) -> Unit,
    ): T {
        // A null nonce makes the next attempt fetch a fresh one.
        var nonce: String? = null
        var retriesDone = 0
        while (true) {
            try {
                // freshNonce runs inside the try, so its own failures are classified by waitMs and
                // retried like enrol failures.
                return enroll(nonce ?: freshNonce().also { nonce = it })
            } catch (e: Throwable) {
                // A CancellationException maps to null here, so cancellation is rethrown at once
                // rather than retried.
                val wait = waitMs(e)
                // With RETRIES = 3, the fourth failure is thrown, so onRetry sees attempts 1 to 3.
                if (wait == null || retriesDone >= RETRIES) {
                    throw e
                }
                retriesDone++
                onRetry(retriesDone, wait, e)
                delay(wait)
                // The nonce is kept after a Keystore failure; any other failure fetches a fresh one.
                if (e !is java.security.ProviderException) {
                    nonce = null
                }
            }
        }
    }
}
