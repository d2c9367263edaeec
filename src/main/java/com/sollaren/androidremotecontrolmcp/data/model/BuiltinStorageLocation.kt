package com.sollaren.androidremotecontrolmcp.data.model

import android.os.Environment
import com.sollaren.androidremotecontrolmcp.mcp.McpToolException

/**
 * The shared storage folders offered as locations without a document-tree grant. [id] is the
 * location id that tools take and that keys the stored [BuiltinPermissions].
 */
enum class BuiltinStorageLocation(val id: String, val directory: String) {
    DOWNLOADS("downloads", Environment.DIRECTORY_DOWNLOADS),
    DOCUMENTS("documents", Environment.DIRECTORY_DOCUMENTS),
    PICTURES("pictures", Environment.DIRECTORY_PICTURES),
    DCIM("dcim", Environment.DIRECTORY_DCIM),
    MOVIES("movies", Environment.DIRECTORY_MOVIES),
    MUSIC("music", Environment.DIRECTORY_MUSIC),
    ;

    companion object {
        /**
         * A path is relative to its location: an absolute path, a `..` segment or a NUL could
         * reach outside it, so each is refused before any file is touched.
         */
        fun validatePath(path: String) {
            if (path.startsWith("/") || '\u0000' in path || path.split('/', '\\').any { it == ".." }) {
                throw McpToolException.InvalidParams("Invalid path: $path")
            }
        }
    }
}
