/*
 * Decides whether the event channel may turn on location capture, and which foreground-service
 * type bits to use. channelLocationAllowed reads platform state (location permissions, the system
 * location setting and process importance) and hands it to the pure predicate
 * canActivateChannelLocation. channelForegroundType then builds the type mask from the API level
 * and the location decision.
 */
package com.sollaren.androidremotecontrolmcp.services.channel

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat

/** Whether channel location capture may be activated, based on permissions, location state and visibility. */
internal fun channelLocationAllowed(
    context: Context,
    requested: Boolean,
    alreadyActive: Boolean,
): Boolean {
    // getMyMemoryState fills this object with the calling process's state, whose importance serves
    // as the visibility signal below.
    val processInfo = ActivityManager.RunningAppProcessInfo()
    ActivityManager.getMyMemoryState(processInfo)
    fun granted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) ==
            PackageManager.PERMISSION_GRANTED
    val hasAccess =
        granted(Manifest.permission.ACCESS_FINE_LOCATION) ||
            granted(Manifest.permission.ACCESS_COARSE_LOCATION)
    // A missing LocationManager makes the safe call yield null, which compares unequal to true, so
    // location counts as disabled.
    val locationProviderEnabled =
        context
            .getSystemService(LocationManager::class.java)
            ?.isLocationEnabled == true
    // Lower importance values mean more visible, so only foreground-or-better passes. An
    // alreadyActive capture counts as visible, so it still passes when the app is in the
    // background.
    return canActivateChannelLocation(
        requested = requested,
        locationGranted = hasAccess,
        locationEnabled = locationProviderEnabled,
        appVisible =
            alreadyActive ||
                processInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND,
        backgroundGranted = granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
    )
}

/** Location needs a request, a permission, enabled location, and either visibility or background permission. */
internal fun canActivateChannelLocation(
    requested: Boolean,
    locationGranted: Boolean,
    locationEnabled: Boolean,
    appVisible: Boolean,
    backgroundGranted: Boolean,
): Boolean = requested && locationGranted && locationEnabled && (appVisible || backgroundGranted)

/** Special-use type from API 34 on, plus the location type when location is active. */
internal fun channelForegroundType(
    sdk: Int,
    location: Boolean,
): Int {
    val specialUse = if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE else 0
    val locationType = if (location) ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION else 0
    // For example, sdk 34 with location gives both bits OR'ed together, while sdk 33 without
    // location gives 0.
    return specialUse or locationType
}
