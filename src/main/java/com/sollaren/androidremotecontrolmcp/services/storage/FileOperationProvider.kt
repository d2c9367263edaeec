package com.sollaren.androidremotecontrolmcp.services.storage

import android.net.Uri

/**
 * Interface abstracting file I/O addressed by a `locationId` and a `path` inside that location.
 */
interface FileOperationProvider {
    /**
     * Reads the text content of the file at [path], paginated by [offset] / [limit].
     */
    suspend fun readFile(
        locationId: String,
        path: String,
        offset: Int,
        limit: Int,
    ): FileReadResult

    /**
     * Reads the file at [path] as raw bytes, bounded by [maxBytes].
     */
    suspend fun readFileBytes(
        locationId: String,
        path: String,
        maxBytes: Long,
    ): FileBytesResult

    /** Writes [content] to the file at [path]. */
    suspend fun writeFile(
        locationId: String,
        path: String,
        content: String,
    )

    /** Appends [content] to the file at [path]. */
    suspend fun appendFile(
        locationId: String,
        path: String,
        content: String,
    )

    /** Finds and replaces [oldString] with [newString] in a text file. */
    suspend fun replaceInFile(
        locationId: String,
        path: String,
        oldString: String,
        newString: String,
        replaceAll: Boolean,
    ): FileReplaceResult

    /** Deletes the file or directory at [path]. */
    suspend fun deleteFile(
        locationId: String,
        path: String,
    )

    /**
     * Lists directory entries at [path], paginated by [offset] / [limit].
     */
    suspend fun listFiles(
        locationId: String,
        path: String,
        offset: Int,
        limit: Int,
    ): FileListResult

    /**
     * Returns a [Uri] for the file at [path] under [locationId] with the given [mimeType].
     */
    suspend fun createFileUri(
        locationId: String,
        path: String,
        mimeType: String,
    ): Uri

    /**
     * Downloads [url] into [path] under [locationId].
     *
     * @return Number of bytes written to the destination file.
     */
    suspend fun downloadFromUrl(
        locationId: String,
        path: String,
        url: String,
    ): Long

    companion object {
        /** Maximum number of lines per `readFile` page. */
        const val MAX_READ_LINES = 200

        /** Maximum number of entries per `listFiles` page. */
        const val MAX_LIST_ENTRIES = 200
    }
}
