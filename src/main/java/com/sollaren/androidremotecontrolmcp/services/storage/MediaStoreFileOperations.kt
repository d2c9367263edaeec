package com.sollaren.androidremotecontrolmcp.services.storage

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.documentfile.provider.DocumentFile
import com.sollaren.androidremotecontrolmcp.data.model.BuiltinStorageLocation
import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository
import com.sollaren.androidremotecontrolmcp.mcp.McpToolException
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Access to the built-in shared folders. With all-files access they are plain directories and
 * every file tool works on them; without it only a new media file can be placed there, through
 * MediaStore, which is what saving a camera capture needs.
 */
interface MediaStoreFileOperations {
    /** The folder of [location] as a document; refused without all-files access. */
    fun rootOf(location: BuiltinStorageLocation): DocumentFile

    /** A new file at [path] under [location], as a directory entry or a MediaStore insert. */
    fun createFileUri(
        location: BuiltinStorageLocation,
        path: String,
        mimeType: String,
    ): Uri?
}

/**
 * The committed factory passes settings, the location provider, the download client and the I/O
 * dispatcher as well; the provider that calls this already applies those, so only the context
 * and the permission check are used here.
 */
@Suppress("UNUSED_PARAMETER")
class MediaStoreFileOperationsImpl
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
        storageLocationProvider: StorageLocationProvider,
        settingsRepository: SettingsRepository,
        private val permissionChecker: PermissionChecker,
        downloadHttpClient: DownloadHttpClient,
        ioDispatcher: CoroutineDispatcher,
    ) : MediaStoreFileOperations {
        override fun rootOf(location: BuiltinStorageLocation): DocumentFile {
            if (!permissionChecker.hasAllFilesAccess()) {
                throw McpToolException.PermissionDenied(
                    "Location '${location.id}' needs 'All files access'. Grant it in the app's storage settings.",
                )
            }
            return DocumentFile.fromFile(Environment.getExternalStoragePublicDirectory(location.directory).apply { mkdirs() })
        }

        override fun createFileUri(
            location: BuiltinStorageLocation,
            path: String,
            mimeType: String,
        ): Uri? {
            if (permissionChecker.hasAllFilesAccess()) {
                val file = Environment.getExternalStoragePublicDirectory(location.directory).resolve(path)
                file.parentFile?.mkdirs()
                return if (file.exists() || file.createNewFile()) Uri.fromFile(file) else null
            }
            // MediaStore files live under their folder's RELATIVE_PATH; the name's folders extend it.
            val values =
                ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, path.substringAfterLast('/'))
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "${location.directory}/${path.substringBeforeLast('/', "")}".trimEnd('/'))
                }
            return context.contentResolver.insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values)
        }
    }
