/*
 * Adapts the view model's tunnel mode setter into a (CloudflareTunnelMode) -> Unit callback that
 * passes each chosen mode unchanged to MainViewModel.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import com.sollaren.androidremotecontrolmcp.data.model.CloudflareTunnelMode
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.MainViewModel

internal class CloudflareTunnelModeUpdater(private val viewModel: MainViewModel) : (CloudflareTunnelMode) -> Unit {
    override fun invoke(value: CloudflareTunnelMode) = viewModel.updateCloudflareTunnelMode(value)
}
