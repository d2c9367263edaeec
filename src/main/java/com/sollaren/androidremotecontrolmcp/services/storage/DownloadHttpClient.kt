package com.sollaren.androidremotecontrolmcp.services.storage

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import java.net.URL

/**
 * Port for the outbound HTTP used by the URL-download path
 * ([FileOperationProvider.downloadFromUrl]).
 *
 * It exposes no OkHttp types, only JDK ones ([java.io.InputStream], [java.net.URL]).
 * [DownloadHttpClientImpl] is the real implementation.
 */
interface DownloadHttpClient {
    /**
     * Opens a GET for [url] with [config]'s settings, hands the open [DownloadResponse] to
     * [onResponse], and closes it when [onResponse] returns or throws.
     *
     * Cancelling the calling coroutine cancels the underlying transfer.
     *
     * @param config The resolved server configuration carrying the host filter
     * ([ServerConfig.blockLocalNetworkDownloads]), timeout
     * ([ServerConfig.downloadTimeoutSeconds]) and TLS relaxation
     * ([ServerConfig.allowUnverifiedHttpsCerts]).
     * @param onResponse Suspending consumer invoked with the open download response; its return
     * value is returned by [download].
     * @return The value returned by [onResponse].
     * @throws java.io.IOException on transfer failures.
     */
    suspend fun <T> download(
        url: URL,
        config: ServerConfig,
        onResponse: suspend (DownloadResponse) -> T,
    ): T
}
