/*
 * Edits the server configuration held by MainViewModel. It shows the stored config alongside
 * separate input and error flows for the port, the specific address and the device slug. Every
 * edit goes straight to an update method on the view model, and the screen displays whatever error
 * strings the view model publishes. Choosing NETWORK only opens a confirmation dialog, and the
 * binding changes only if the user confirms. The dialog's visibility is local state drawn after
 * the settings content, so it overlays it.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.data.model.BindingAddress
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.MainViewModel

/**
 * The server's configuration: port, binding address (exposing the server to the network asks
 * first), the specific address, the device name, and the app's behaviour switches.
 */
@Composable
fun GeneralSettingsScreen(
    onBack: () -> Unit,
    viewModel: MainViewModel = hiltViewModel(),
) {
    // The choice rows and switches reflect this stored config, not a local selection. A row shows
    // as selected only once serverConfig emits the new binding address.
    val config by viewModel.serverConfig.collectAsStateWithLifecycle()
    // The field shows the raw portInput rather than the port from config, so partial or rejected
    // text stays visible while portError explains the problem.
    val port by viewModel.portInput.collectAsStateWithLifecycle()
    val portError by viewModel.portError.collectAsStateWithLifecycle()
    val specificAddress by viewModel.specificBindAddressInput.collectAsStateWithLifecycle()
    // The error for the specific address is read from this check, not from a dedicated flow like
    // the port and slug errors.
    val listenerCheck by viewModel.listenerCheck.collectAsStateWithLifecycle()
    val slug by viewModel.deviceSlugInput.collectAsStateWithLifecycle()
    val slugError by viewModel.deviceSlugError.collectAsStateWithLifecycle()
    // Held with plain remember rather than rememberSaveable, so the dialog does not reappear after
    // a configuration change.
    var confirmNetwork by remember { mutableStateOf(false) }
    val field = Modifier.fillMaxWidth()
    SettingsPage(stringResource(R.string.configuration_title), onBack) {
        // When portError is null, supportingText is null, so the field reserves no supporting line
        // and is not drawn in its error state.
        OutlinedTextField(
            port, viewModel::updatePort, field, singleLine = true, isError = portError != null,
            label = { Text(stringResource(R.string.config_port_label)) },
            supportingText = portError?.let { { Text(it) } },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        SectionHeader(stringResource(R.string.config_binding_address_label))
        ChoiceRow(stringResource(R.string.config_binding_localhost), config.bindingAddress == BindingAddress.LOCALHOST, { viewModel.updateBindingAddress(BindingAddress.LOCALHOST) })
        // This only raises the dialog. The binding stays as it was until the dialog's confirm
        // button is pressed.
        ChoiceRow(stringResource(R.string.config_binding_network), config.bindingAddress == BindingAddress.NETWORK, { confirmNetwork = true })
        ChoiceRow(stringResource(R.string.config_binding_specific), config.bindingAddress == BindingAddress.SPECIFIC, { viewModel.updateBindingAddress(BindingAddress.SPECIFIC) })
        // The address field appears only once SPECIFIC is the stored binding, so choosing the
        // other options hides it again.
        if (config.bindingAddress == BindingAddress.SPECIFIC) {
            OutlinedTextField(
                specificAddress, viewModel::updateSpecificBindAddress, field, singleLine = true,
                label = { Text(stringResource(R.string.config_specific_ip_label)) },
                isError = listenerCheck.specificAddressError != null,
                supportingText = listenerCheck.specificAddressError?.let { { Text(it) } },
            )
        }
        // The supporting line is always present: the slug error replaces the hint while one
        // exists.
        OutlinedTextField(
            slug, viewModel::updateDeviceSlug, field, singleLine = true, isError = slugError != null,
            label = { Text(stringResource(R.string.config_device_slug_label)) },
            supportingText = { Text(slugError ?: stringResource(R.string.config_device_slug_hint)) },
        )
        // Each switch writes straight through the view model's update method. The toggled value is
        // shown only after serverConfig emits it back.
        SwitchRow(stringResource(R.string.config_hide_from_recents_label), config.hideFromRecents, viewModel::updateHideFromRecents, stringResource(R.string.config_hide_from_recents_description))
        SwitchRow(stringResource(R.string.config_tool_call_indicator_label), config.toolCallIndicatorEnabled, viewModel::updateToolCallIndicatorEnabled, stringResource(R.string.config_tool_call_indicator_description))
        SwitchRow(stringResource(R.string.config_auto_start_label), config.autoStartOnBoot, viewModel::updateAutoStartOnBoot)
    }
    // Confirming applies NETWORK and closes the dialog. Cancelling or dismissing only closes it
    // and leaves the stored binding unchanged.
    if (confirmNetwork) {
        AlertDialog(
            onDismissRequest = { confirmNetwork = false },
            title = { Text(stringResource(R.string.network_warning_title)) },
            text = { Text(stringResource(R.string.network_warning_message)) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.updateBindingAddress(BindingAddress.NETWORK)
                    confirmNetwork = false
                }) { Text(stringResource(R.string.network_warning_confirm)) }
            },
            dismissButton = { TextButton(onClick = { confirmNetwork = false }) { Text(stringResource(R.string.network_warning_cancel)) } },
        )
    }
}
