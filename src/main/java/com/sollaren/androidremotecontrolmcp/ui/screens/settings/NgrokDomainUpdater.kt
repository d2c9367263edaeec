/*
 * A callback object that passes each String it receives straight to the view model's ngrok domain
 * setter.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import com.sollaren.androidremotecontrolmcp.ui.viewmodels.MainViewModel

internal class NgrokDomainUpdater(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateNgrokDomain(value)
}
