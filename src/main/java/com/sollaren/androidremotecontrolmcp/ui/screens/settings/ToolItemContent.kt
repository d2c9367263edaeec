/*
 * Renders the tool row at one index of a lazy list. It first decides whether all of its category's
 * permissions are granted, then passes the view model's update methods to the row as callbacks.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.sollaren.androidremotecontrolmcp.data.model.OptionalToolPermission
import com.sollaren.androidremotecontrolmcp.data.model.ToolPermissionsConfig
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.MainViewModel

@Composable
internal fun LazyItemScope.ToolItemContent(
    items: List<ToolEntry>,
    index: Int,
    controlsEnabled: Boolean,
    categoryPermissions: List<OptionalToolPermission>,
    isGranted: (OptionalToolPermission) -> Boolean,
    onNavigateToPermissions: () -> Unit,
    viewModel: MainViewModel,
    perms: State<ToolPermissionsConfig>,
) {
    // Throws if index is outside items.
    val entry = items[index]
    // True when every permission required by the category has been granted (or none is required)
    val permsGranted = categoryPermissions.all { isGranted(it) }
    // Reading perms.value during composition makes this item recompose when the permissions state
    // changes.
    ToolRow(
        entry,
        perms.value,
        controlsEnabled,
        permsGranted,
        isGranted,
        onNavigateToPermissions,
        viewModel::updateToolEnabled,
        viewModel::updateParamEnabled,
    )
}
