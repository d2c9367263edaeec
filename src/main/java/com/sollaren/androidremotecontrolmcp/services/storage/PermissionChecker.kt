package com.sollaren.androidremotecontrolmcp.services.storage

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Whether the app may reach the shared folders as plain files. Built-in locations are only
 * usable with it, so the storage code asks here rather than the platform directly.
 */
interface PermissionChecker {
    fun hasAllFilesAccess(): Boolean
}

/**
 * From Android 11 that is the "All files access" grant; before it, the storage permission of the
 * legacy storage model. The grant is asked of the shared storage volume itself, the volume the
 * built-in folders are on.
 */
class AndroidPermissionChecker
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
    ) : PermissionChecker {
        override fun hasAllFilesAccess(): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                @Suppress("DEPRECATION")
                Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())
            } else {
                context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            }
    }
