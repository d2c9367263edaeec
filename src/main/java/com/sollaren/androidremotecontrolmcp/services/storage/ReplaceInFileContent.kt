/*
 * Replaces text in an existing file within a storage location. It runs the path, authorization,
 * write-permission and size checks, then reads the whole file as text and counts matches of the
 * old string. It then writes back the content with either every match or only the first one
 * swapped, and reports how many were replaced.
 */
package com.sollaren.androidremotecontrolmcp.services.storage

import android.util.Log

import com.sollaren.androidremotecontrolmcp.data.model.BuiltinStorageLocation
import com.sollaren.androidremotecontrolmcp.mcp.McpToolException

/**
 * Replaces occurrences of [oldString] with [newString] in the file at the given path.
 * Uses [resolveRegularFileOrThrow] for path resolution.
 *
 * @return The number of replacements that were made.
 */
@Suppress("NestedBlockDepth", "ThrowsCount")
internal suspend fun FileOperationProviderImpl.replaceInFileContent(
    path: String,
    locationId: String,
    oldString: String,
    replaceAll: Boolean,
    newString: String,
): FileReplaceResult {
    BuiltinStorageLocation.validatePath(path)

    checkAuthorization(locationId)
    checkWritePermission(locationId)

    val file = resolveRegularFileOrThrow(locationId, path)
    checkFileSize(file)

    val contentResolver = context.contentResolver
    val currentContent =
        contentResolver.openInputStream(file.uri)?.bufferedReader()?.use { it.readText() }
            ?: throw McpToolException.ActionFailed(
                "Failed to open file for reading: $path in location '$locationId'",
            )

    val occurrences = currentContent.countOccurrences(oldString)
    // With no match the file is left unwritten and zero is reported.
    if (occurrences == 0) {
        return FileReplaceResult(replacementCount = 0)
    }

    val newContent =
        if (replaceAll) {
            currentContent.replace(oldString, newString)
        } else {
            currentContent.replaceFirst(oldString, newString)
        }

    // The complete rewritten text is written back.
    writeWithOptionalLock(file.uri, newContent)

    // With replaceAll, e.g. three matches report 3; otherwise only the first match changed, so 1.
    val count = if (replaceAll) occurrences else 1
    Log.d("MCP:FileOpsProvider", "Replaced $count occurrence(s) in $locationId/$path")
    return FileReplaceResult(replacementCount = count)
}
