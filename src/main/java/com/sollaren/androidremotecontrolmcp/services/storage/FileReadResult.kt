package com.sollaren.androidremotecontrolmcp.services.storage

/**
 * Result of reading a file's text content.
 *
 * @property content The text content of the requested line range.
 * @property totalLines The total number of lines in the file.
 * @property hasMore Whether there are more lines beyond the end of the requested range.
 * @property startLine The start line of the content that was read.
 * @property endLine The end line of the content that was read.
 */
data class FileReadResult(
    val content: String,
    val totalLines: Int,
    val hasMore: Boolean,
    val startLine: Int,
    val endLine: Int,
)
