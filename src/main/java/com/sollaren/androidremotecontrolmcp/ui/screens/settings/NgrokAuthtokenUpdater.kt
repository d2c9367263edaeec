/*
 * A callback object that passes each String it receives straight to the view model's ngrok
 * authtoken setter.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import com.sollaren.androidremotecontrolmcp.ui.viewmodels.MainViewModel

internal class NgrokAuthtokenUpdater(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateNgrokAuthtoken(value)
}
