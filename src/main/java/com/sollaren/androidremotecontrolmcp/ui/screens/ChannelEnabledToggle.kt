/*
 * Lets a switch take this object as its Boolean callback, passing each new value to
 * updateChannelEnabled.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens

import com.sollaren.androidremotecontrolmcp.ui.viewmodels.ChannelViewModel

internal class ChannelEnabledToggle(private val viewModel: ChannelViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.updateChannelEnabled(enabled)
    }
}
