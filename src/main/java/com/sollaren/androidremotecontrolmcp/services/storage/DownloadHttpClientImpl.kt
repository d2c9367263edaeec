package com.sollaren.androidremotecontrolmcp.services.storage

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.Proxy
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import okhttp3.Call
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * OkHttp-backed [DownloadHttpClient]. Each [download] builds its own client from the call's
 * [ServerConfig] and evicts that client's pooled connections when the response is closed.
 *
 * When [ServerConfig.blockLocalNetworkDownloads] is set, proxies are disabled and every
 * socket is created through [LocalNetworkBlockingSocketFactory] using [isBlockedAddress].
 *
 * @param isBlockedAddress The host-filter predicate; [isLocalNetworkAddress] when built
 * through the injected constructor.
 * @param ioDispatcher The dispatcher the blocking call runs on.
 */
class DownloadHttpClientImpl(
    private val isBlockedAddress: (InetAddress) -> Boolean,
    private val ioDispatcher: CoroutineDispatcher,
) : DownloadHttpClient {
    @Inject
    constructor(ioDispatcher: CoroutineDispatcher) : this(::isLocalNetworkAddress, ioDispatcher)

    override suspend fun <T> download(
        url: URL,
        config: ServerConfig,
        onResponse: suspend (DownloadResponse) -> T,
    ): T {
        val client = buildClient(config)
        val request =
            Request
                .Builder()
                .url(url)
                .apply { platformUserAgent()?.let { header(USER_AGENT_HEADER, it) } }
                .build()
        val call = client.newCall(request)
        return coroutineScope {
            val responseTask =
                async(ioDispatcher) {
                    try {
                        execute(call, client).use { onResponse(it) }
                    } catch (e: IOException) {
                        coroutineContext.ensureActive()
                        throw e
                    }
                }
            try {
                responseTask.await()
            } catch (e: CancellationException) {
                // Abort the blocking call still running on the I/O dispatcher.
                call.cancel()
                throw e
            }
        }
    }

    internal fun buildClient(config: ServerConfig): OkHttpClient {
        val builder =
            OkHttpClient
                .Builder()
                .connectTimeout(
                    config.downloadTimeoutSeconds.toLong(),
                    TimeUnit.SECONDS,
                ).readTimeout(
                    config.downloadTimeoutSeconds.toLong(),
                    TimeUnit.SECONDS,
                ).writeTimeout(
                    0,
                    TimeUnit.SECONDS,
                ).followRedirects(true)
                .followSslRedirects(false)
                .connectionSpecs(listOf(PLATFORM_TLS, ConnectionSpec.CLEARTEXT))
                .protocols(listOf(Protocol.HTTP_1_1))

        if (config.allowUnverifiedHttpsCerts) {
            SslUtils.trustAllCertificates(builder)
        }

        if (config.blockLocalNetworkDownloads) {
            builder.proxy(Proxy.NO_PROXY)
            builder.socketFactory(LocalNetworkBlockingSocketFactory(isBlockedAddress))
        }

        return builder.build()
    }

    private fun execute(
        call: Call,
        client: OkHttpClient,
    ): DownloadResponse {
        val response =
            try {
                call.execute()
            } catch (e: IOException) {
                // Drop any connection the failed call left in the pool.
                client.connectionPool.evictAll()
                throw e
            }
        return OkHttpDownloadResponse(response, client)
    }

    companion object {
        /**
         * [ConnectionSpec.MODERN_TLS] widened to every cipher suite and TLS version the
         * platform enables.
         */
        private val PLATFORM_TLS: ConnectionSpec =
            ConnectionSpec
                .Builder(ConnectionSpec.MODERN_TLS)
                .allEnabledCipherSuites()
                .allEnabledTlsVersions()
                .build()

        private const val USER_AGENT_HEADER = "User-Agent"
        private const val HTTP_AGENT_PROPERTY = "http.agent"
        private const val FIRST_PRINTABLE_ASCII = 0x20
        private const val LAST_PRINTABLE_ASCII = 0x7E

        /** Maps every code point of [value] outside printable ASCII to `?`. */
        internal fun toHeaderSafeAscii(value: String): String =
            buildString {
                value.codePoints().forEach { codePoint ->
                    if (codePoint in FIRST_PRINTABLE_ASCII..LAST_PRINTABLE_ASCII) {
                        appendCodePoint(codePoint)
                    } else {
                        append('?')
                    }
                }
            }
    }

    /**
     * [DownloadResponse] backed by an OkHttp [Response]: [close] closes the response and
     * evicts all pooled connections of the client that made the call.
     */
    private class OkHttpDownloadResponse(
        private val response: Response,
        private val client: OkHttpClient,
    ) : DownloadResponse {
        override val code: Int
            get() = response.code

        override val contentLength: Long
            get() = response.body.contentLength()

        override val body: InputStream
            get() = response.body.byteStream()

        override fun close() {
            response.close()
            client.connectionPool.evictAll()
        }
    }

    /** The `http.agent` system property reduced to printable ASCII, or null when unset/blank. */
    private fun platformUserAgent(): String? =
        System.getProperty(HTTP_AGENT_PROPERTY)?.takeIf { it.isNotBlank() }?.let(::toHeaderSafeAscii)
}
