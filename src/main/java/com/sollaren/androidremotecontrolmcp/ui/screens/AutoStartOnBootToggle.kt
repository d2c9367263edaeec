/*
 * Lets a switch take this object as its Boolean callback, passing each new value to
 * updateAutoStartOnBoot.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens

import com.sollaren.androidremotecontrolmcp.ui.viewmodels.MainViewModel

internal class AutoStartOnBootToggle(private val viewModel: MainViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.updateAutoStartOnBoot(enabled)
    }
}
