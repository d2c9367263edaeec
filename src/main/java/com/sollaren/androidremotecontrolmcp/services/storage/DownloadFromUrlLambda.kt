/*
 * Runs one download into a storage location, checking the path and the location and reading the
 * server config before the URL is parsed or any network request is made. The URL's scheme is
 * checked against the HTTP policy, and the size limit is derived from the config. The request then
 * goes to the download client, whose response callback opens the output at the destination with
 * that limit. Cancellation and tool errors pass through unchanged, and any other exception becomes
 * ActionFailed.
 */
package com.sollaren.androidremotecontrolmcp.services.storage

import com.sollaren.androidremotecontrolmcp.data.model.BuiltinStorageLocation
import com.sollaren.androidremotecontrolmcp.mcp.McpToolException

import java.util.concurrent.CancellationException

/**
 * Captured state for [FileOperationProviderImpl.downloadFromUrl].
 */
internal class DownloadFromUrlLambda(
    private val path: String,
    private val impl: FileOperationProviderImpl,
    private val locationId: String,
    private val urlString: String,
) {
    suspend operator fun invoke(): Long {
        BuiltinStorageLocation.validatePath(path)
        impl.checkAuthorization(locationId)
        impl.checkWritePermission(locationId)

        val config = impl.settingsRepository.getServerConfig()

        val url = impl.parseDownloadUrl(urlString)

        // HTTP vs HTTPS policy.
        if (url.protocol == "http" && !config.allowHttpDownloads) {
            // This runs before the general scheme check, so an http URL with the setting off gets
            // the message pointing at the setting.
            throw McpToolException.ActionFailed(
                "HTTP downloads are not allowed. " +
                    "Enable 'Allow HTTP Downloads' in the app settings, or use an HTTPS URL.",
            )
        }
        // Any other scheme is rejected here, for example an ftp URL.
        if (url.protocol != "http" && url.protocol != "https") {
            throw McpToolException.ActionFailed(
                "Unsupported URL protocol: ${url.protocol}. " +
                    "Only HTTP and HTTPS are supported.",
            )
        }

        // The megabyte setting is widened to Long before multiplying, so the byte count is
        // computed in Long.
        val sizeLimitBytes = config.fileSizeLimitMb.toLong() * FileOperationProviderImpl.BYTES_PER_MB

        // The callback captures the destination location, path and size limit.
        return try {
            impl.downloadHttpClient.download(
                url = url,
                config = config,
                onResponse = { response ->
                    impl.openDownloadOutput(
                        url = urlString,
                        sizeLimitBytes = sizeLimitBytes,
                        config = config,
                        locationId = locationId,
                        path = path,
                        response = response,
                    )
                },
            )
        } catch (e: CancellationException) {
            // Rethrown first so coroutine cancellation is not caught by the generic handler below
            // and reported as a failed download.
            throw e
        } catch (e: McpToolException) {
            // Tool errors raised by the download client or the output callback keep their own type
            // and message.
            throw e
        } catch (e: Exception) {
            // An exception with no message is reported as "Unknown error".
            throw McpToolException.ActionFailed("Download failed: ${e.message ?: "Unknown error"}")
        }
    }
}
