package com.sollaren.androidremotecontrolmcp.services.storage

import android.net.Uri

/**
 * One place the file tools may work in: a built-in shared folder, or a document tree the user
 * granted. [accessible] says whether the app can reach it now (all-files access for a built-in
 * folder, a still-persisted grant for a tree), which is what list_storage_locations reports.
 */
data class StorageLocation(
    val id: String,
    val description: String,
    val allowWrite: Boolean,
    val allowDelete: Boolean,
    val accessible: Boolean,
    /** The granted tree, or null for a built-in location. */
    val treeUri: String?,
)

/**
 * The storage locations and their access flags, joining the built-in folders with the user's
 * stored document trees so tools, settings and adb configuration see one list.
 */
interface StorageLocationProvider {
    suspend fun getAllLocations(): List<StorageLocation>

    suspend fun getLocation(locationId: String): StorageLocation?

    /** A tree already stored would be listed twice under two ids, so the add dialog refuses it. */
    suspend fun isDuplicateTreeUri(treeUri: Uri): Boolean

    /** Keeps the tree's grant across restarts and stores it; returns the new location. */
    suspend fun addLocation(
        treeUri: Uri,
        description: String,
    ): StorageLocation

    suspend fun updateAllowWrite(
        locationId: String,
        allowWrite: Boolean,
    )

    suspend fun updateAllowDelete(
        locationId: String,
        allowDelete: Boolean,
    )
}
