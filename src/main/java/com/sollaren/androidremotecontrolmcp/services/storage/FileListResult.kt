package com.sollaren.androidremotecontrolmcp.services.storage

import com.sollaren.androidremotecontrolmcp.data.model.FileInfo

/**
 * Result of [FileOperationProvider.listFiles].
 *
 * @param files The listed file info objects.
 * @param totalCount The total number of entries.
 * @param hasMore Whether more entries follow this page.
 */
data class FileListResult(
    val files: List<FileInfo>,
    val totalCount: Int,
    val hasMore: Boolean,
)
