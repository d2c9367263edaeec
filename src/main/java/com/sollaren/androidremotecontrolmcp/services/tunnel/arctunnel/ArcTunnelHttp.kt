package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Thin wrapper over the tunnel's REST API. Every non-200 status body is decoded as a
 * `{"reason": …}` ([ArcTunnelApiErrorBody]) and thrown as a typed [ArcTunnelApiException], a single
 * rule here, never per call site. Success bodies are decoded with [arcTunnelJson].
 */
internal object ArcTunnelHttp {
    private val JSON = "application/json".toMediaType()

    /** GET [url] with [client] (no body) and decode the 200 body as [T]. Failures as [execute]. */
    suspend fun <T> get(
        serializer: KSerializer<T>,
        client: OkHttpClient,
        url: String,
    ): T = decode(serializer, execute(client, Request.Builder().url(url).get().build()))

    /** POST [body] as `application/json` to [url] with [client] and decode the 200 body as [T]. */
    suspend fun <T> post(
        serializer: KSerializer<T>,
        client: OkHttpClient,
        url: String,
        body: String,
    ): T =
        decode(
            serializer,
            execute(
                client,
                Request
                    .Builder()
                    .url(url)
                    .post(body.toRequestBody(JSON))
                    .build(),
            ),
        )

    /** [get] with the serializer of [T]. */
    suspend inline fun <reified T> get(client: OkHttpClient, url: String): T = get(serializer<T>(), client, url)

    /** [post] with the serializer of [T]. */
    suspend inline fun <reified T> post(client: OkHttpClient, url: String, body: String): T =
        post(serializer<T>(), client, url, body)

    /** (status, body) of [call] for every status; see [Call.await], whose JVM name it would take. */
    @JvmName("awaitCall")
    suspend fun await(call: Call): Pair<Int, String> = call.await()

    /**
     * An OkHttp client for the tunnel's blocking enroll call: same policy as [client] but with a
     * longer read timeout. Derived via `newBuilder`, sharing the connection pool.
     */
    fun enrollClient(client: OkHttpClient): OkHttpClient =
        client.newBuilder().readTimeout(ENROLL_TIMEOUT_S, TimeUnit.SECONDS).build()

    /** Same as [enrollClient], with the read timeout for the blocking issue call. */
    fun issueClient(client: OkHttpClient): OkHttpClient =
        client.newBuilder().readTimeout(ISSUE_TIMEOUT_S, TimeUnit.SECONDS).build()

    /**
     * Run [request]: 200 → the body string; any other status → [fail]. Coroutine cancellation is
     * propagated by [await] cancelling the in-flight call.
     */
    suspend fun execute(
        client: OkHttpClient,
        request: Request,
    ): String {
        val (status, body) = client.newCall(request).await()
        if (status != HttpURLConnection.HTTP_OK) fail(status, body)
        return body
    }

    /* Runs the blocking call on the IO dispatcher; cancelling the scope cancels the in-flight call. */
    suspend fun Call.await(): Pair<Int, String> =
        coroutineScope {
            // One-shot blocking-call interruption (NOT a poll): suspends until the enclosing
            // scope is cancelled, then cancels the in-flight OkHttp call.
            val canceller = launch(start = CoroutineStart.UNDISPATCHED) {
                // UNDISPATCHED runs this child up to awaitCancellation before the blocking call
                // starts, so a cancellation that arrives during the call is never missed.
                try {
                    awaitCancellation()
                } catch (cancelled: Throwable) {
                    // Any cancellation of this child, whether from outside or from the finally
                    // below, aborts the OkHttp call and unblocks the IO thread.
                    this@await.cancel()
                    throw cancelled
                }
            }
            try {
                withContext(Dispatchers.IO) {
                    // use closes the response on every path; the body is read fully on IO before
                    // the status is checked.
                    execute().use { response -> response.code to response.body.string() }
                }
            } catch (e: IOException) {
                // If the scope was cancelled, the IOException came from Call.cancel(); this throws
                // CancellationException instead, so callers see cancellation, not a network error.
                ensureActive()
                throw e
            } finally {
                // coroutineScope waits for all its children, so without this the canceller would
                // keep await from ever returning.
                canceller.cancel()
            }
        }

    /**
     * The `{"reason": …}` protocol: any status body IS an [ArcTunnelApiErrorBody] — decode and throw.
     * "http_<status>" when the reason is empty.
     */
    fun fail(
        status: Int,
        body: String,
    ): Nothing {
        val error =
            try {
                arcTunnelJson.decodeFromString(ArcTunnelApiErrorBody.serializer(), body)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "undecodable error body (status $status): ${e::class.java.simpleName}")
                ArcTunnelApiErrorBody()
            }
        // A body with no reason, or an undecodable one, on status 503 gives "http_503".
        val reason = error.reason.ifEmpty { "http_$status" }
        throw ArcTunnelApiException(reason, error.retryable, error.retryAfterSeconds, status)
    }

    private fun <T> decode(
        serializer: KSerializer<T>,
        body: String,
    ): T =
        try {
            arcTunnelJson.decodeFromString(serializer, body)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "malformed answer from the tunnel service: ${e::class.java.simpleName}")
            // The status is 200 because only successful bodies reach decode; a malformed answer is
            // reported as not retryable, with no retry delay.
            throw ArcTunnelApiException(MALFORMED, false, 0L, HttpURLConnection.HTTP_OK)
        }

    private const val TAG = "MCP:ArcTunnelHttp"
    private const val MALFORMED = "malformed_response"

    /** Read timeouts in seconds for the blocking enroll and issue calls. */
    private const val ENROLL_TIMEOUT_S = 300L
    private const val ISSUE_TIMEOUT_S = 400L
}
