package com.sollaren.androidremotecontrolmcp.privacy.model

import java.io.File

/**
 * App-private folder that holds the privacy-model files. The `.verified` marker is written only
 * after every asset passed its SHA-256 check, so a half-finished download is never loaded.
 */
class PrivacyModelStore(private val dir: File) {
    private val marker get() = File(dir, VERIFIED_MARKER)

    /** Ready when the marker exists and every model file is in place. */
    fun isReady(): Boolean = marker.exists() && PrivacyModelAssets.ALL.all { File(dir, it.fileName).isFile }

    /** Removes `<file>.part` leftovers of an interrupted download. */
    fun clearPartialFiles() {
        dir.listFiles { file -> file.name.endsWith(PART_SUFFIX) }?.forEach { it.delete() }
    }

    /** The destination of [asset]; the folder is created so the downloader can write beside it. */
    fun fileFor(asset: PrivacyModelAssets.ModelAsset): File {
        dir.mkdirs()
        return File(dir, asset.fileName)
    }

    fun writeVerifiedMarker() {
        dir.mkdirs()
        marker.writeText(System.currentTimeMillis().toString())
    }

    private companion object {
        const val VERIFIED_MARKER = ".verified"
        const val PART_SUFFIX = ".part"
    }
}
