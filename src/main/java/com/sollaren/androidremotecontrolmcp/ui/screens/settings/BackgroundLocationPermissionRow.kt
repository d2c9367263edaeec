package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.compose.runtime.Composable

/** No-op: renders nothing. */
@Composable
internal fun BackgroundLocationPermissionRow() {
    /* intentionally empty */
}
