/*
 * Reads a window of lines from a regular file in a storage location. After the path validation,
 * file resolution and size check, the whole file is streamed as UTF-8 line by line. Every line is
 * counted, but only those from the 1-based offset up to the capped limit are kept. The result
 * gives the first and last line numbers returned, the total line count, and whether lines remain
 * after the window.
 */
package com.sollaren.androidremotecontrolmcp.services.storage

import com.sollaren.androidremotecontrolmcp.data.model.BuiltinStorageLocation
import com.sollaren.androidremotecontrolmcp.mcp.McpToolException

import kotlin.text.Charsets

/**
 * Captured state for [FileOperationProviderImpl.readFile].
 */
internal class ReadFileLambda(
    private val path: String,
    private val offset: Int,
    private val impl: FileOperationProviderImpl,
    private val locationId: String,
    private val limit: Int,
) {
    suspend operator fun invoke(): FileReadResult {
        BuiltinStorageLocation.validatePath(path)
        // The offset is 1-based. A value of 0 or less throws IllegalArgumentException.
        require(offset >= 1) { "offset must be >= 1, got $offset" }

        val documentFile = impl.resolveRegularFileOrThrow(locationId, path)

        // The size is checked before the stream is opened.
        impl.checkFileSize(documentFile)

        val effectiveLimit = limit.coerceAtMost(FileOperationProvider.MAX_READ_LINES)

        val allLines = mutableListOf<String>()
        var totalLines = 0

        documentFile.uri.let { uri ->
            val inputStream =
                impl.context.contentResolver.openInputStream(uri)
                    ?: throw McpToolException.ActionFailed(
                        "Failed to open file for reading: $path in location '$locationId'",
                    )

            // The use blocks close both the reader and the stream, even when reading fails.
            inputStream.use { stream ->
                stream.bufferedReader(Charsets.UTF_8).use { reader ->
                    var lineNumber = 1
                    var line = reader.readLine()
                    // Reading continues past the window, so totalLines counts the whole file.
                    while (line != null) {
                        totalLines = lineNumber
                        if (lineNumber >= offset && allLines.size < effectiveLimit) {
                            allLines.add(line)
                        }
                        lineNumber++
                        line = reader.readLine()
                    }
                }
            }
        }

        // When nothing is kept, such as offset 10 on a 6-line file, endLine equals offset and
        // truncated is false.
        val actualEndLine =
            if (allLines.isEmpty()) {
                offset
            } else {
                offset + allLines.size - 1
            }

        // In the 3–4 window on 6 lines, 4 < 6, so hasMore is true.
        val truncated = actualEndLine < totalLines

        // readLine strips line terminators, so lines are rejoined with "\n" and the content has no
        // trailing newline.
        val content = allLines.joinToString("\n")

        return FileReadResult(
            content = content,
            totalLines = totalLines,
            hasMore = truncated,
            startLine = offset,
            endLine = actualEndLine,
        )
    }
}
