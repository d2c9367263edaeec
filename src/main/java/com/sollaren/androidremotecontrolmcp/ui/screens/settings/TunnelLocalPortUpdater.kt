/*
 * A callback object that passes each raw String port value to the view model's tunnel local port
 * setter, with no conversion here.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import com.sollaren.androidremotecontrolmcp.ui.viewmodels.MainViewModel

internal class TunnelLocalPortUpdater(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateTunnelLocalPort(value)
}
