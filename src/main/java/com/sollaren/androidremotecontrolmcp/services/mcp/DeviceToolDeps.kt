/*
 * Gives the device-capability tools one injectable object, so a tool takes a single dependency and
 * reaches all six services through its read-only properties.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp

import com.sollaren.androidremotecontrolmcp.services.apps.AppManager
import com.sollaren.androidremotecontrolmcp.services.camera.CameraProvider
import com.sollaren.androidremotecontrolmcp.services.intents.IntentDispatcher
import com.sollaren.androidremotecontrolmcp.services.location.LocationProvider
import com.sollaren.androidremotecontrolmcp.services.storage.FileOperationProvider
import com.sollaren.androidremotecontrolmcp.services.storage.StorageLocationProvider

import javax.inject.Inject

/**
 * Grouped dependencies for the device-capability tools.
 *
 * Bundles storage, file operations, app management, camera, intent dispatch, and
 * device location.
 */
internal class DeviceToolDeps
    /**
     * The injection framework builds this holder through this constructor by supplying all six
     * services; each one is a val, so its reference is fixed at construction.
     */
    @Inject
    constructor(
        val storageLocationProvider: StorageLocationProvider,
        val fileOperationProvider: FileOperationProvider,
        val appManager: AppManager,
        val cameraProvider: CameraProvider,
        val intentDispatcher: IntentDispatcher,
        val locationProvider: LocationProvider,
    )
