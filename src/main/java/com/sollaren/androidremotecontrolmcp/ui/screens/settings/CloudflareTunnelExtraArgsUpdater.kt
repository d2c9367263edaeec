/*
 * Adapts the view model's tunnel extra-arguments setter into a (String) -> Unit callback that
 * forwards each value unchanged.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import com.sollaren.androidremotecontrolmcp.ui.viewmodels.MainViewModel

internal class CloudflareTunnelExtraArgsUpdater(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateCloudflareTunnelExtraArgs(value)
}
