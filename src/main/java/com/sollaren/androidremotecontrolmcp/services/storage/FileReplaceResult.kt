package com.sollaren.androidremotecontrolmcp.services.storage

/**
 * Result of a string replacement operation within a file.
 *
 * @property replacementCount The number of replacements that were made.
 */
data class FileReplaceResult(
    val replacementCount: Int,
)
