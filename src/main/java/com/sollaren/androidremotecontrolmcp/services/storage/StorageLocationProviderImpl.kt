/*
 * Rebuilds the location list on every call from the stored per-id permissions of the built-in
 * folders, the all-files check, and the stored trees matched against the app's persisted URI
 * grants. getLocation filters that fresh list, so each lookup reflects the current settings and
 * grants. addLocation takes the persistable grant before it stores the tree, and the two update
 * methods route an id to built-in or tree settings by checking it against BuiltinStorageLocation.
 */
package com.sollaren.androidremotecontrolmcp.services.storage

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.sollaren.androidremotecontrolmcp.data.model.BuiltinPermissions
import com.sollaren.androidremotecontrolmcp.data.model.BuiltinStorageLocation
import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.first

/**
 * Built-in locations come first, with the permissions stored per id (both off until the user
 * turns them on); the user's trees follow in the order they were added.
 */
class StorageLocationProviderImpl
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
        private val settingsRepository: SettingsRepository,
        private val permissionChecker: PermissionChecker,
    ) : StorageLocationProvider {
        override suspend fun getAllLocations(): List<StorageLocation> {
            val builtinPermissions = settingsRepository.builtinLocationPermissions.first()
            // Read once per call; every built-in entry shares this one accessible value.
            val filesAccess = permissionChecker.hasAllFilesAccess()
            val builtin =
                BuiltinStorageLocation.entries.map {
                    // An id with no stored entry falls back to BuiltinPermissions().
                    val permissions = builtinPermissions[it.id] ?: BuiltinPermissions()
                    // A built-in location's description is its directory name and its treeUri is
                    // null.
                    StorageLocation(it.id, it.directory, permissions.allowWrite, permissions.allowDelete, filesAccess, null)
                }
            // A grant the user revoked in the system settings leaves the tree stored but unusable.
            val granted = context.contentResolver.persistedUriPermissions.map { it.uri.toString() }.toSet()
            return builtin +
                settingsRepository.storedLocations.first().map {
                    // accessible is true only when the stored tree string equals the string of a
                    // persisted grant's URI.
                    StorageLocation(it.id, it.description, it.allowWrite, it.allowDelete, it.treeUri in granted, it.treeUri)
                }
        }

        // Unknown ids give null; each lookup rebuilds the whole list, reading settings, grants and
        // the all-files check again.
        override suspend fun getLocation(locationId: String): StorageLocation? = getAllLocations().find { it.id == locationId }

        // Only stored trees are compared, as strings; built-in locations have no tree.
        override suspend fun isDuplicateTreeUri(treeUri: Uri): Boolean =
            settingsRepository.storedLocations.first().any { it.treeUri == treeUri.toString() }

        override suspend fun addLocation(
            treeUri: Uri,
            description: String,
        ): StorageLocation {
            // The grant is taken before anything is stored, so if this call throws, no location is
            // added.
            context.contentResolver.takePersistableUriPermission(
                treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
            )
            // The prefix keeps a tree's id apart from every built-in id.
            val stored = SettingsRepository.StoredLocation("tree-${UUID.randomUUID().toString().take(8)}", treeUri.toString(), description)
            // The id is "tree-" plus the first 8 characters of a random UUID, such as
            // tree-3f9a1c07.
            settingsRepository.addStoredLocation(stored)
            // A new location starts with write and delete off, and accessible is true because the
            // grant was just taken.
            return StorageLocation(stored.id, description, false, false, true, stored.treeUri)
        }

        override suspend fun updateAllowWrite(
            locationId: String,
            allowWrite: Boolean,
        ) = if (isBuiltin(locationId)) {
            // Built-in ids keep their flags in the per-id built-in map; every other id is sent to
            // the stored-tree update.
            settingsRepository.updateBuiltinLocationAllowWrite(locationId, allowWrite)
        } else {
            settingsRepository.updateLocationAllowWrite(locationId, allowWrite)
        }

        override suspend fun updateAllowDelete(
            locationId: String,
            allowDelete: Boolean,
        ) = if (isBuiltin(locationId)) {
            settingsRepository.updateBuiltinLocationAllowDelete(locationId, allowDelete)
        } else {
            settingsRepository.updateLocationAllowDelete(locationId, allowDelete)
        }

        // Matches ids only against BuiltinStorageLocation entries, so any "tree-" id routes to the
        // stored-location settings.
        private fun isBuiltin(locationId: String) = BuiltinStorageLocation.entries.any { it.id == locationId }
    }
