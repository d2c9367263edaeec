package com.sollaren.androidremotecontrolmcp.data.model

import kotlinx.serialization.Serializable

/** One entry of a directory listing. */
@Serializable
data class FileInfo(
    val name: String,
    val path: String,
    val isDirectory: Boolean,
    val sizeBytes: Long,
    val lastModified: Long?,
    val mimeType: String?,
)
