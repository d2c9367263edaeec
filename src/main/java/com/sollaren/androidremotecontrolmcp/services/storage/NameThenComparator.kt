package com.sollaren.androidremotecontrolmcp.services.storage

import androidx.documentfile.provider.DocumentFile

import java.util.Comparator

/**
 * Applies [primary] first and falls back to comparing the file names.
 */
internal class NameThenComparator(
    private val primary: Comparator<DocumentFile>,
) : Comparator<DocumentFile> {
    override fun compare(
        o1: DocumentFile?,
        o2: DocumentFile?,
    ): Int {
        // Only entries that the primary comparator treats as equal fall through to the name
        // comparison.
        val result = primary.compare(o1, o2)
        if (result != 0) {
            return result
        }
        // Ordinary String ordering, which is case-sensitive; a null name sorts before any non-null
        // name.
        return compareValues(o1?.name, o2?.name)
    }
}
