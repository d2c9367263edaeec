/*
 * Shows each permission or system setting the app's features rely on, whether it is held, and a
 * button that asks for it. Runtime permissions are checked with ContextCompat and requested
 * through one shared launcher. The accessibility and notification listener entries are judged by
 * whether their service's static reference is set, and are turned on by opening the matching
 * system settings page. None of these checks is observable state, so a counter is bumped on each
 * resume and on each permission result. Reading it inside the page makes every row recompute after
 * the user returns from settings or answers a prompt.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.data.model.OptionalToolPermission
import com.sollaren.androidremotecontrolmcp.services.accessibility.McpAccessibilityService
import com.sollaren.androidremotecontrolmcp.services.notifications.McpNotificationListenerService

/** Whether the permission a tool category needs is granted now. */
internal fun isOptionalPermissionGranted(
    context: Context,
    permission: OptionalToolPermission,
): Boolean =
    when (permission) {
        // Camera and microphone each map to one runtime permission.
        OptionalToolPermission.CAMERA -> granted(context, Manifest.permission.CAMERA)
        OptionalToolPermission.MICROPHONE -> granted(context, Manifest.permission.RECORD_AUDIO)
        // Either precision counts, so a user who grants only approximate location still gets true.
        OptionalToolPermission.LOCATION -> granted(context, Manifest.permission.ACCESS_FINE_LOCATION) || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Judged by whether the listener service has connected, not by a permission check, so
        // access granted in settings reads false until the service is bound and connected.
        OptionalToolPermission.NOTIFICATION_LISTENER -> McpNotificationListenerService.connected != null
    }

/**
 * Shared by the optional-permission check and the screen's rows; true only for PERMISSION_GRANTED.
 */
private fun granted(
    context: Context,
    permission: String,
) = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/**
 * The permissions the app uses: the accessibility service it needs, those some features need
 * (notification access, notifications), and the optional ones of the camera, microphone and
 * location tools, each with its grant action. Re-read whenever the page resumes.
 */
@Composable
fun PermissionsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Only changes to this value matter; the value itself is never shown.
    val resumes = remember { mutableIntStateOf(0) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // repeatOnLifecycle runs the block each time the lifecycle reaches RESUMED, the first time
    // included, and the effect restarts only if the lifecycle object changes.
    LaunchedEffect(lifecycle) { lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { resumes.intValue++ } }
    // The grant result is ignored; bumping the counter alone makes the rows re-read the permission
    // state.
    val request = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { resumes.intValue++ }
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when this context is not an Activity.
    val settings = { action: String -> context.startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    SettingsPage(stringResource(R.string.permissions_title), onBack) {
        resumes.intValue // read here, so the rows recompose on each resume and result
        SectionHeader(stringResource(R.string.permission_section_required_title))
        Text(stringResource(R.string.permission_section_required_subtitle))
        // Accessibility reads as enabled only while the service instance is set, so the row turns
        // to enabled only once the service is running.
        PermissionRow(R.string.permission_accessibility, R.string.permission_accessibility_rationale, McpAccessibilityService.instance != null, true) {
            settings(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        }
        SectionHeader(stringResource(R.string.permission_section_required_if_title))
        Text(stringResource(R.string.permission_section_required_if_subtitle))
        PermissionRow(R.string.permission_notification_listener, R.string.permission_notification_listener_rationale, isOptionalPermissionGranted(context, OptionalToolPermission.NOTIFICATION_LISTENER), true) {
            settings(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
        }
        // A runtime permission, so isSetting stays false and the row says grant rather than
        // enable.
        PermissionRow(R.string.permission_notifications, R.string.permission_notifications_rationale, granted(context, Manifest.permission.POST_NOTIFICATIONS)) {
            request.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        SectionHeader(stringResource(R.string.permission_section_optional_title))
        Text(stringResource(R.string.permission_section_optional_subtitle))
        PermissionRow(R.string.permission_camera, R.string.permission_camera_rationale, granted(context, Manifest.permission.CAMERA)) { request.launch(Manifest.permission.CAMERA) }
        PermissionRow(R.string.permission_microphone, R.string.permission_microphone_rationale, granted(context, Manifest.permission.RECORD_AUDIO)) {
            request.launch(Manifest.permission.RECORD_AUDIO)
        }
        PermissionRow(R.string.permission_location, R.string.permission_location_rationale, isOptionalPermissionGranted(context, OptionalToolPermission.LOCATION)) {
            request.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        BackgroundLocationPermissionRow()
    }
}

/** A permission, why it is used, and its grant (or, for a system setting, enable) action. */
@Composable
private fun PermissionRow(
    label: Int,
    rationale: Int,
    isGranted: Boolean,
    isSetting: Boolean = false,
    onGrant: () -> Unit,
) {
    // isSetting changes only the wording: a held setting reads enabled and a held permission reads
    // granted, and the button says enable or grant to match.
    ListItem(
        headlineContent = { Text(stringResource(label)) },
        supportingContent = { Text(stringResource(rationale)) },
        trailingContent = {
            if (isGranted) {
                Text(stringResource(if (isSetting) R.string.permission_enabled else R.string.permission_granted))
            } else {
                TextButton(onClick = onGrant) { Text(stringResource(if (isSetting) R.string.permission_enable else R.string.permission_grant)) }
            }
        },
    )
}
