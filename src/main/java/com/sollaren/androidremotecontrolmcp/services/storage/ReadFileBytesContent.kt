package com.sollaren.androidremotecontrolmcp.services.storage

import com.sollaren.androidremotecontrolmcp.data.model.BuiltinStorageLocation

/**
 * Reads the existing content of a file as raw bytes, up to [maxBytes] bytes.
 * Uses [resolveRegularFileOrThrow] for path resolution. The file name falls
 * back to the last segment of [path] when the document has no name.
 */
@Suppress("ThrowsCount", "NestedBlockDepth")
internal suspend fun FileOperationProviderImpl.readFileBytesContent(
    path: String,
    locationId: String,
    maxBytes: Long,
): FileBytesResult {
    BuiltinStorageLocation.validatePath(path)

    checkAuthorization(locationId)

    val file = resolveRegularFileOrThrow(locationId, path)
    // The document may report no name; then the text after the last '/' is used, e.g. "docs/a.txt"
    // gives "a.txt".
    val fileName = file.name ?: path.substringAfterLast('/')

    return readFileBytesFromUri(context.contentResolver, file.uri, fileName, file.length(), maxBytes)
}
