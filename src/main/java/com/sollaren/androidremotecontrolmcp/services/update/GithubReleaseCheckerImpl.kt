package com.sollaren.androidremotecontrolmcp.services.update

import com.sollaren.androidremotecontrolmcp.utils.Logger
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Ktor/OkHttp-backed [GithubReleaseChecker] with short timeouts and lenient JSON parsing.
 */
@Singleton
class GithubReleaseCheckerImpl @Inject constructor(
    private val ioDispatcher: CoroutineDispatcher,
) : GithubReleaseChecker {

    /**
     * Extra manifest fields are skipped instead of failing the decode, which would otherwise turn
     * into a null result.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Lazy single shared HTTP client, built on first use.
     */
    private val sharedClient: HttpClient by lazy { buildClient() }

    /**
     * Client provider, defaulting to the shared client; replaceable in tests.
     */
    internal var clientProvider: () -> HttpClient = { sharedClient }

    /**
     * Fetch the fixed manifest, parse it leniently, and validate required fields.
     *
     * Deliberately NON-throwing: any exception (network, HTTP error, malformed body) → returns
     * `null` plus a WARN log.
     *
     * @return the parsed manifest, or null on any failure (including a missing/invalid required
     *   field).
     */
    override suspend fun fetchLatestRelease(): RemoteAppManifest? =
        withContext(ioDispatcher) {
            // Request, body read and decode are all inside this try, so any exception they throw
            // becomes null instead of reaching the caller.
            try {
                // The provider is read on every call, so a replaced provider applies from the next
                // fetch. The default builds the shared client lazily, on the first fetch only.
                val client = clientProvider()
                client.get(UPDATE_MANIFEST_URL) {
                    header("Accept", "application/json")
                    header("User-Agent", USER_AGENT)
                }.also { response ->
                    if (!response.status.isSuccess()) {
                        Logger.w(TAG, "Update check returned HTTP ${response.status.value}")
                        // A non-2xx response returns before the body is read, so error pages are
                        // never decoded.
                        return@withContext null
                    }
                }.bodyAsText().let { json.decodeFromString<VersionManifestDto>(it) }
                    .let { dto ->
                        // Enforce the required-field contract; any violation → null (treated as failure).
                        val code = dto.versionCode?.takeIf { it > 0 } ?: return@withContext null
                        val name = dto.versionName?.takeIf { it.isNotBlank() } ?: return@withContext null
                        val apkUrl = dto.url?.takeIf { it.isWebUrl() } ?: return@withContext null
                        RemoteAppManifest(
                            versionCode = code,
                            versionName = name,
                            url = apkUrl,
                            notes = dto.notes ?: "", // notes optional -> default empty
                        )
                    }
            } catch (e: Exception) {
                Logger.w(TAG, "Update check failed: ${e.message}")
                null
            }
        }

    /** `url` must be an http(s) web URL. */
    private fun String.isWebUrl(): Boolean =
        startsWith("https://") || startsWith("http://")

    /** Build the dedicated update-check client with short timeouts and no logging/auth plugins. */
    private fun buildClient(): HttpClient =
        HttpClient(OkHttp) {
            // Exceeding either limit throws, and the catch turns that into null. The 15 s request
            // limit bounds the whole call; the 10 s limit bounds connection setup.
            install(HttpTimeout) {
                requestTimeoutMillis = REQUEST_TIMEOUT_MS
                connectTimeoutMillis = CONNECT_TIMEOUT_MS
            }
        }

    /** Manifest DTO — every field optional for lenient decoding. */
    @Serializable
    private data class VersionManifestDto(
        val versionCode: Int? = null,
        val versionName: String? = null,
        val url: String? = null,
        val notes: String? = null,
    )

    private companion object {
        const val TAG = "MCP:UpdateChecker"
        const val UPDATE_MANIFEST_URL = "https://app.updates.example/version.json"
        const val USER_AGENT = "example-phone"
        const val REQUEST_TIMEOUT_MS = 15_000L
        const val CONNECT_TIMEOUT_MS = 10_000L
    }
}
