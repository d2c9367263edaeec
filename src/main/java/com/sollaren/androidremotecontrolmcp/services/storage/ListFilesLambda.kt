/*
 * Returns one page of a directory's entries in a storage location. The path is resolved, and
 * anything missing or not a directory fails with ActionFailed. All entries are sorted with
 * directories first and then by name. The page is cut by offset and a capped limit, and each entry
 * becomes a FileInfo whose path is prefixed with the location id. totalCount covers every entry,
 * not just the page.
 */
package com.sollaren.androidremotecontrolmcp.services.storage

import com.sollaren.androidremotecontrolmcp.data.model.BuiltinStorageLocation
import com.sollaren.androidremotecontrolmcp.data.model.FileInfo
import com.sollaren.androidremotecontrolmcp.mcp.McpToolException

/**
 * Captured state for [FileOperationProviderImpl.listFiles].
 */
internal class ListFilesLambda(
    private val path: String,
    private val impl: FileOperationProviderImpl,
    private val locationId: String,
    private val limit: Int,
    private val offset: Int,
) {
    suspend operator fun invoke(): FileListResult {
        BuiltinStorageLocation.validatePath(path)

        // A path that cannot be resolved fails here. A path that exists as a file is rejected by
        // the directory check that follows.
        val directory =
            impl.resolveDocumentFile(locationId, path)
                ?: throw McpToolException.ActionFailed(
                    "Directory not found: $path in location '$locationId'",
                )
        if (!directory.isDirectory) {
            throw McpToolException.ActionFailed(
                "Path is not a directory: $path in location '$locationId'",
            )
        }

        // Every entry is loaded and sorted before paging, so each page is cut from the same full
        // ordering.
        val allFiles = directory.listFiles()
        val totalCount = allFiles.size
        // Page size is capped at MAX_LIST_ENTRIES whatever the caller asks for.
        val effectiveLimit = limit.coerceAtMost(FileOperationProvider.MAX_LIST_ENTRIES)
        // An empty path means the location root and avoids building a path like "loc//name".
        val isTopLevelScan = path.isEmpty()

        // Directories come first, and ties are broken by name. For example, a directory "b" sorts
        // before a file "A.txt", and two files sort by case-sensitive name.
        val paginatedFiles =
            allFiles
                .sortedWith(NameThenComparator(DirectoriesFirstComparator()))
                .drop(offset)
                .take(effectiveLimit)

        val fileInfos =
            paginatedFiles.map { file ->
                val name = file.name ?: "unknown"
                // A null name is shown as "unknown" in both the name and the path.
                val filePath =
                    if (isTopLevelScan) {
                        "$locationId/$name"
                    } else {
                        "$locationId/$path/$name"
                    }
                // Directories report size 0, and a timestamp of 0 or less becomes null.
                FileInfo(
                    name = name,
                    path = filePath,
                    isDirectory = file.isDirectory,
                    sizeBytes = if (file.isFile) file.length() else 0L,
                    lastModified = file.lastModified().takeIf { it > 0 },
                    mimeType = file.type,
                )
            }

        // For example, with 25 entries and a limit of 10, offset 0 gives 10 < 25 (more pages
        // remain), while offset 20 gives 30 < 25 (false).
        return FileListResult(
            files = fileInfos,
            totalCount = totalCount,
            hasMore = (offset + effectiveLimit) < totalCount,
        )
    }
}
