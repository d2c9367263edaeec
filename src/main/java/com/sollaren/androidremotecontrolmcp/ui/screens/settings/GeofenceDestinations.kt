package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController

/** No-op: registers no destinations. */
internal fun NavGraphBuilder.geofenceDestinations(
    navController: NavHostController,
) {
    /* intentionally empty */
}
