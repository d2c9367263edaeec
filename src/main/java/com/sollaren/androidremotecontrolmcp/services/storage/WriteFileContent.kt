package com.sollaren.androidremotecontrolmcp.services.storage

import android.util.Log

import com.sollaren.androidremotecontrolmcp.data.model.BuiltinStorageLocation
import com.sollaren.androidremotecontrolmcp.mcp.McpToolException

/**
 * Writes [content] to a file at the given path. Overwrites existing
 * files. Validates the path and rejects content larger than the
 * configured file size limit.
 */
@Suppress("ThrowsCount")
internal suspend fun FileOperationProviderImpl.writeFileContent(
    path: String,
    content: String,
    locationId: String,
): Int {
    BuiltinStorageLocation.validatePath(path)

    val config = settingsRepository.getServerConfig()

    // The limit applies to UTF-8 bytes, not characters, so "é" counts as two bytes.
    val contentBytes = content.toByteArray(Charsets.UTF_8)
    // Megabytes become bytes, e.g. 10 MB gives 10,485,760; the Long constant keeps the product a
    // Long.
    val limitBytes = config.fileSizeLimitMb * FileOperationProviderImpl.BYTES_PER_MB
    if (contentBytes.size > limitBytes) {
        throw McpToolException.ActionFailed(
            "Content size exceeds the configured file size limit of ${config.fileSizeLimitMb} MB.",
        )
    }

    checkAuthorization(locationId)
    checkWritePermission(locationId)

    val newFile = ensureParentDirectoriesAndCreateFile(locationId, path)

    val outputStream =
        context.contentResolver.openOutputStream(newFile.uri, "w")
            ?: throw McpToolException.ActionFailed(
                "Failed to open file for writing: $path in location '$locationId'",
            )

    // use closes the stream even if the write throws.
    outputStream.use { it.write(contentBytes) }

    Log.d("MCP:FileOpsProvider", "Wrote ${contentBytes.size} bytes to $locationId/$path")
    return contentBytes.size
}
