/*
 * Lets a switch take this object as its Boolean callback, passing each new value to
 * setAutoCheckEnabled.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens

import com.sollaren.androidremotecontrolmcp.ui.viewmodels.UpdateViewModel

internal class AutoCheckEnabledToggle(private val viewModel: UpdateViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setAutoCheckEnabled(enabled)
    }
}
