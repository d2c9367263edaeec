/*
 * Carries out file requests on a location id plus a slash-separated relative path: reading,
 * writing, appending, replacing, listing, deleting, creating a URI and downloading. Every public
 * operation runs on the I/O dispatcher, and several hand this instance to helper objects, which
 * reach back through the internal members for checks, lookups and streams. Writing operations
 * check allowWrite and delete checks allowDelete before anything on disk changes. Every path
 * lookup starts at rootOf, which calls checkAuthorization, so an unknown or unreachable id fails
 * before any document is touched. Sizes are bounded by fileSizeLimitMb times BYTES_PER_MB, and two
 * top-level helpers read a URI within a byte limit and count substring matches.
 */
package com.sollaren.androidremotecontrolmcp.services.storage

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.sollaren.androidremotecontrolmcp.data.model.BuiltinStorageLocation
import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository
import com.sollaren.androidremotecontrolmcp.mcp.McpToolException
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.net.MalformedURLException
import java.net.URL
import java.net.URLConnection
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * File operations on a location id and a relative path. Every location is reached as a
 * [DocumentFile] tree (a granted document tree, or a built-in folder through
 * [MediaStoreFileOperations]), so one set of pieces serves both. Resolving a path checks that
 * the location is known and reachable, so no operation skips that check.
 */
class FileOperationProviderImpl
    /**
     * context, settingsRepository and downloadHttpClient are internal because helpers given this
     * instance use them; the other dependencies stay private.
     */
    @Inject
    constructor(
        @ApplicationContext internal val context: Context,
        private val storageLocationProvider: StorageLocationProvider,
        internal val settingsRepository: SettingsRepository,
        private val mediaStoreFileOperations: MediaStoreFileOperations,
        internal val downloadHttpClient: DownloadHttpClient,
        private val ioDispatcher: CoroutineDispatcher,
    ) : FileOperationProvider {
        // ReadFileLambda gets this instance so it can use the internal resolve and size checks; it
        // runs inside the I/O dispatcher context.
        override suspend fun readFile(
            locationId: String,
            path: String,
            offset: Int,
            limit: Int,
        ): FileReadResult = withContext(ioDispatcher) { ReadFileLambda(path, offset, this@FileOperationProviderImpl, locationId, limit)() }

        override suspend fun readFileBytes(
            locationId: String,
            path: String,
            maxBytes: Long,
        ): FileBytesResult = withContext(ioDispatcher) { readFileBytesContent(path, locationId, maxBytes) }

        override suspend fun writeFile(
            locationId: String,
            path: String,
            content: String,
        ) {
            withContext(ioDispatcher) { writeFileContent(path, content, locationId) }
        }

        override suspend fun appendFile(
            locationId: String,
            path: String,
            content: String,
        ) = withContext(ioDispatcher) {
            // Order is path check, then write permission, then folder and file creation, so a
            // refused request creates nothing; a missing file is created empty and then appended
            // to.
            BuiltinStorageLocation.validatePath(path)
            checkWritePermission(locationId)
            val file = ensureParentDirectoriesAndCreateFile(locationId, path)
            // The limit is in bytes: a limit of 10 MB gives 10 * 1,048,576 = 10,485,760, and the
            // new content is counted in UTF-8 bytes, so "é" counts 2.
            val limit = settingsRepository.getServerConfig().fileSizeLimitMb * BYTES_PER_MB
            val bytes = content.toByteArray(Charsets.UTF_8)
            // The existing length plus the new bytes is checked before opening: a 10,485,700-byte
            // file plus 100 bytes exceeds 10,485,760 and nothing is written; the stream is then
            // opened in "wa" (append) mode.
            if (file.length() + bytes.size > limit) {
                throw McpToolException.ActionFailed("Appending would exceed the configured file size limit.")
            }
            (context.contentResolver.openOutputStream(file.uri, "wa") ?: throw openFailed("appending", path, locationId))
                .use { it.write(bytes) }
        }

        override suspend fun replaceInFile(
            locationId: String,
            path: String,
            oldString: String,
            newString: String,
            replaceAll: Boolean,
        ): FileReplaceResult = withContext(ioDispatcher) { replaceInFileContent(path, locationId, oldString, replaceAll, newString) }

        override suspend fun deleteFile(
            locationId: String,
            path: String,
        ) = withContext(ioDispatcher) {
            // Paths such as "", "/" or "//" all trim to empty and count as the root.
            BuiltinStorageLocation.validatePath(path)
            // The location itself is not a file the client may delete.
            if (path.trim('/').isEmpty()) throw McpToolException.InvalidParams("Cannot delete the root of location '$locationId'")
            // Authorization comes first, so an unknown id reports InvalidParams and an unreachable
            // one PermissionDenied before allowDelete is looked at.
            val location = checkAuthorization(locationId)
            if (!location.allowDelete) {
                throw McpToolException.PermissionDenied("Deleting is not allowed in location '$locationId'. Enable it in the storage settings.")
            }
            // A folder path resolves as well, so it reaches delete too; a false result from delete
            // becomes ActionFailed.
            val file = resolveDocumentFile(locationId, path) ?: throw McpToolException.ActionFailed("File not found: $path in location '$locationId'")
            if (!file.delete()) throw McpToolException.ActionFailed("Failed to delete $path in location '$locationId'")
        }

        override suspend fun listFiles(
            locationId: String,
            path: String,
            offset: Int,
            limit: Int,
        ): FileListResult = withContext(ioDispatcher) { ListFilesLambda(path, this@FileOperationProviderImpl, locationId, limit, offset)() }

        override suspend fun createFileUri(
            locationId: String,
            path: String,
            mimeType: String,
        ): Uri =
            withContext(ioDispatcher) {
                BuiltinStorageLocation.validatePath(path)
                // Without all-files access a built-in folder still takes new media through MediaStore.
                val builtin = BuiltinStorageLocation.entries.find { it.id == locationId }
                // The MediaStore branch is taken only for a built-in id whose location reports
                // accessible == false; an id getLocation does not know gives null, fails the
                // comparison and lands in the else branch, where checkWritePermission rejects it.
                if (builtin != null && storageLocationProvider.getLocation(locationId)?.accessible == false) {
                    // requireAccess = false skips checkAuthorization, which would refuse an
                    // inaccessible location, but allowWrite is still required.
                    checkWritePermission(locationId, requireAccess = false)
                    mediaStoreFileOperations.createFileUri(builtin, path, mimeType)
                        ?: throw McpToolException.ActionFailed("Failed to create $path in location '$locationId'")
                } else {
                    // With access, the file is made through the document tree like any other
                    // write, and an existing file at the path is returned as is.
                    checkWritePermission(locationId)
                    ensureParentDirectoriesAndCreateFile(locationId, path).uri
                }
            }

        override suspend fun downloadFromUrl(
            locationId: String,
            path: String,
            url: String,
        ): Long = withContext(ioDispatcher) { DownloadFromUrlLambda(path, this@FileOperationProviderImpl, locationId, url)() }

        /** The location, when it is known and the app can reach it now. */
        internal suspend fun checkAuthorization(locationId: String): StorageLocation {
            // The location is looked up afresh on every call, so a changed toggle or revoked grant
            // applies to the next operation.
            val location =
                storageLocationProvider.getLocation(locationId)
                    ?: throw McpToolException.InvalidParams("Unknown storage location: '$locationId'. Call list_storage_locations.")
            if (!location.accessible) {
                throw McpToolException.PermissionDenied("Location '$locationId' is not accessible: its access grant is missing.")
            }
            return location
        }

        internal suspend fun checkWritePermission(
            locationId: String,
            requireAccess: Boolean = true,
        ) {
            // Without requireAccess an unknown id yields null, and null?.allowWrite != true also
            // ends in the "Writing is not allowed" refusal.
            val location = if (requireAccess) checkAuthorization(locationId) else storageLocationProvider.getLocation(locationId)
            if (location?.allowWrite != true) {
                throw McpToolException.PermissionDenied("Writing is not allowed in location '$locationId'. Enable it in the storage settings.")
            }
        }

        private suspend fun rootOf(locationId: String): DocumentFile {
            val location = checkAuthorization(locationId)
            // A built-in id goes to mediaStoreFileOperations.rootOf, which itself refuses without
            // all-files access; any other id is opened from its stored tree URI.
            BuiltinStorageLocation.entries.find { it.id == locationId }?.let { return mediaStoreFileOperations.rootOf(it) }
            return DocumentFile.fromTreeUri(context, Uri.parse(location.treeUri))
                ?: throw McpToolException.ActionFailed("Location '$locationId' cannot be opened")
        }

        /** The document at [path], or null when some segment is missing. An empty path is the root. */
        internal suspend fun resolveDocumentFile(
            locationId: String,
            path: String,
        ): DocumentFile? =
            path.split('/').filter { it.isNotEmpty() }.fold(rootOf(locationId) as DocumentFile?) { dir, name -> dir?.findFile(name) }

        internal suspend fun resolveRegularFileOrThrow(
            locationId: String,
            path: String,
        ): DocumentFile {
            val file = resolveDocumentFile(locationId, path)
            // A missing path and a path naming a folder both report "File not found".
            if (file == null || !file.isFile) throw McpToolException.ActionFailed("File not found: $path in location '$locationId'")
            return file
        }

        internal suspend fun checkFileSize(file: DocumentFile) {
            val limitMb = settingsRepository.getServerConfig().fileSizeLimitMb
            if (file.length() > limitMb * BYTES_PER_MB) {
                throw McpToolException.ActionFailed("File size exceeds the configured file size limit of $limitMb MB.")
            }
        }

        /** Creates the missing folders and the file; an existing file is returned to be overwritten. */
        internal suspend fun ensureParentDirectoriesAndCreateFile(
            locationId: String,
            path: String,
        ): DocumentFile {
            // Empty segments are dropped, so "a//b/" becomes [a, b]; a path of only slashes leaves
            // nothing and is refused.
            val segments = path.split('/').filter { it.isNotEmpty() }
            if (segments.isEmpty()) throw McpToolException.InvalidParams("A file path is required")
            // Each folder segment reuses an existing directory; when the name is missing or names
            // a regular file, createDirectory is tried, and a null result stops the walk with
            // ActionFailed.
            val parent =
                segments.dropLast(1).fold(rootOf(locationId)) { dir, name ->
                    dir.findFile(name)?.takeIf { it.isDirectory }
                        ?: dir.createDirectory(name)
                        ?: throw McpToolException.ActionFailed("Failed to create directory $name in location '$locationId'")
                }
            val existing = parent.findFile(segments.last())
            if (existing != null && existing.isDirectory) throw McpToolException.ActionFailed("Path is a directory: $path")
            // A plain folder's DocumentFile appends the MIME type's extension to any name, so the file
            // is made directly; for a provider the generic type keeps the name as given.
            return existing
                ?: parent.uri.path?.takeIf { parent.uri.scheme == ContentResolver.SCHEME_FILE }?.let { dir ->
                    File(dir, segments.last()).takeIf { it.createNewFile() }?.let(DocumentFile::fromFile)
                }
                ?: parent.takeIf { it.uri.scheme != ContentResolver.SCHEME_FILE }?.createFile(OCTET_STREAM, segments.last())
                ?: throw McpToolException.ActionFailed("Failed to create file: $path in location '$locationId'")
        }

        /** "wt" truncates; the lock keeps a concurrent writer out where the provider gives a real file. */
        internal fun writeWithOptionalLock(
            uri: Uri,
            content: String,
        ) {
            val output = context.contentResolver.openOutputStream(uri, "wt") ?: throw McpToolException.ActionFailed("Failed to open $uri for writing")
            // The lock is taken only when the stream is a FileOutputStream; if locking throws,
            // runCatching turns it into null and the write goes ahead unlocked.
            output.use { stream ->
                val lock = (stream as? FileOutputStream)?.channel?.let { runCatching { it.lock() }.getOrNull() }
                // The finally block releases the lock before use closes the stream, also when the
                // write throws.
                try {
                    stream.write(content.toByteArray(Charsets.UTF_8))
                } finally {
                    lock?.release()
                }
            }
        }

        internal fun parseDownloadUrl(urlString: String): URL =
            try {
                URL(urlString).also { it.toURI() }
            } catch (e: MalformedURLException) {
                throw McpToolException.InvalidParams("Invalid URL: $urlString", e)
            } catch (e: java.net.URISyntaxException) {
                throw McpToolException.InvalidParams("Invalid URL: $urlString", e)
            }

        /**
         * Copies [response] into the destination within [sizeLimitBytes]; a failed or oversized
         * transfer leaves no partial file behind.
         */
        internal suspend fun openDownloadOutput(
            url: String,
            sizeLimitBytes: Long,
            config: ServerConfig,
            locationId: String,
            path: String,
            response: DownloadResponse,
        ): Long {
            // Status and declared length are checked before the destination is created, so a
            // refused download leaves no file to clean up.
            if (response.code !in 200..299) throw McpToolException.ActionFailed("Download of $url failed: HTTP ${response.code}")
            // A declared length that is negative or within the limit passes here; the counting
            // loop below enforces the limit on the bytes actually received.
            if (response.contentLength > sizeLimitBytes) {
                throw McpToolException.ActionFailed("Download exceeds the configured file size limit of ${config.fileSizeLimitMb} MB.")
            }
            val file = ensureParentDirectoriesAndCreateFile(locationId, path)
            return try {
                // "wt" truncates an existing file, so old content never survives behind a shorter
                // download.
                val output = context.contentResolver.openOutputStream(file.uri, "wt") ?: throw openFailed("writing", path, locationId)
                output.use { out ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var total = 0L
                    while (true) {
                        val read = response.body.read(buffer)
                        if (read < 0) break
                        // The total is checked before the chunk is written: with a 1 MB limit, the
                        // chunk that pushes the total past 1,048,576 bytes throws and is never
                        // written.
                        total += read
                        if (total > sizeLimitBytes) {
                            throw McpToolException.ActionFailed("Download exceeds the configured file size limit of ${config.fileSizeLimitMb} MB.")
                        }
                        out.write(buffer, 0, read)
                    }
                    // The result is the number of bytes written, taken from the count, not from
                    // the declared length.
                    total
                }
            } catch (e: Throwable) {
                // Any failure, cancellation included, deletes the destination, also a file that
                // existed before and was opened for overwriting, then rethrows the original error.
                file.delete()
                throw e
            }
        }

        private fun openFailed(
            what: String,
            path: String,
            locationId: String,
        ) = McpToolException.ActionFailed("Failed to open file for $what: $path in location '$locationId'")

        internal companion object {
            // 1,048,576 = 1024 * 1024 bytes.
            const val BYTES_PER_MB = 1_048_576L
            const val OCTET_STREAM = "application/octet-stream"
        }
    }

/**
 * Reads at most [maxBytes]; a larger file is refused rather than cut, since a partial image or
 * archive is of no use. The MIME type comes from the provider, else from the name.
 */
fun readFileBytesFromUri(
    contentResolver: ContentResolver,
    uri: Uri,
    fileName: String,
    size: Long,
    maxBytes: Long,
): FileBytesResult {
    // The size passed in is checked first, so a file reported as too large is never opened.
    if (size > maxBytes) throw McpToolException.ActionFailed("$fileName is $size bytes, more than the limit of $maxBytes bytes.")
    // One byte past maxBytes is read so a file larger than its reported size is still caught: with
    // maxBytes 100, up to 101 bytes are read and 101 means too large; the Int.MAX_VALUE - 1 cap
    // keeps the + 1 within Int.
    val bytes =
        contentResolver.openInputStream(uri)?.use { it.readNBytes(minOf(maxBytes, Int.MAX_VALUE - 1L).toInt() + 1) }
            ?: throw McpToolException.ActionFailed("Failed to open $fileName for reading")
    if (bytes.size > maxBytes) throw McpToolException.ActionFailed("$fileName is more than the limit of $maxBytes bytes.")
    // The type is the provider's, else a guess from the file name's extension, else
    // application/octet-stream.
    val mimeType = contentResolver.getType(uri) ?: URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream"
    // The size reported is the count of bytes actually read, not the size passed in.
    return FileBytesResult(bytes, mimeType, fileName, bytes.size.toLong())
}

/** Non-overlapping, as [String.replace] counts them: "a" in "a-a-a" is 3, "aa" in "aaa" is 1. */
fun String.countOccurrences(other: String): Int {
    // An empty needle would match at the same index forever, since the search would advance by
    // zero, so it counts as 0.
    if (other.isEmpty()) return 0
    var count = 0
    // The search resumes after each match: "aa" in "aaa" is found at 0, the next search starts at
    // 2 and finds none, giving 1.
    var index = indexOf(other)
    while (index >= 0) {
        count++
        index = indexOf(other, index + other.length)
    }
    return count
}
