package com.sollaren.androidremotecontrolmcp.services.storage

/**
 * Result of [FileOperationProvider.readFileBytes].
 *
 * @param bytes The raw file bytes.
 * @param mimeType The MIME type (e.g. `"image/jpeg"`, `"video/mp4"`, `"text/plain"`).
 * @param fileName The bare file name (basename).
 * @param sizeBytes The size in bytes.
 */
data class FileBytesResult(
    val bytes: ByteArray,
    val mimeType: String,
    val fileName: String,
    val sizeBytes: Long,
) {
    // Generated equals/hashCode compare ByteArray by reference - override
    // so that two FileBytesResult with the same content compare equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileBytesResult) return false
        return bytes.contentEquals(other.bytes) &&
            mimeType == other.mimeType &&
            fileName == other.fileName &&
            sizeBytes == other.sizeBytes
    }

    override fun hashCode(): Int {
        var result = bytes.contentHashCode()
        result = 31 * result + mimeType.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + sizeBytes.hashCode()
        return result
    }
}
