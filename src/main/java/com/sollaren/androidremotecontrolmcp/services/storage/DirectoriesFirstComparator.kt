package com.sollaren.androidremotecontrolmcp.services.storage

import androidx.documentfile.provider.DocumentFile

import java.util.Comparator

/**
 * Orders directories before files. [NameThenComparator] adds the name as the
 * secondary key.
 */
internal class DirectoriesFirstComparator : Comparator<DocumentFile> {
    /**
     * The key is false for directories, and false sorts before true. A null entry counts as a
     * non-directory.
     */
    override fun compare(
        o1: DocumentFile?,
        o2: DocumentFile?,
    ): Int = compareValuesBy(o1, o2) { !(it?.isDirectory ?: false) }
}
