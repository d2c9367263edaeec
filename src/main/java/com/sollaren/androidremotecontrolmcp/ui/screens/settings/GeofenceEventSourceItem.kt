package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.navigation.NavHostController

/** No-op: adds no items to the list. */
internal fun LazyListScope.geofenceEventSourceItem(
    navController: NavHostController,
) {
    /* intentionally empty */
}
