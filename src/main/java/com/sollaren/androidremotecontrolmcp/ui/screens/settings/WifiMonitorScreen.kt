/*
 * Shows and edits the WiFi part of the event channel config owned by ChannelViewModel: the list of
 * monitored SSIDs and four notify switches. The config arrives as lifecycle-aware state, and every
 * change goes out through a view model call rather than being written here. The screen then
 * redraws when the view model emits the updated config. The only state kept locally is the unsent
 * text in the SSID field.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sollaren.androidremotecontrolmcp.ui.components.TopBarBackButton
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.ChannelViewModel

/**
 * Full-screen sub-screen for WiFi monitoring configuration. Manages the list of
 * monitored SSIDs and notification type toggles.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
@Suppress("LongMethod", "CyclomaticComplexMethod")
fun WifiMonitorScreen(viewModel: ChannelViewModel, onNavigateBack: () -> Unit) {
    // Collection pauses while the lifecycle is below STARTED. The rows and switches read only this
    // value, so a tap changes nothing on screen until the view model emits a config that reflects
    // it.
    val config by viewModel.eventChannelConfig.collectAsStateWithLifecycle()
    // rememberSaveable keeps the draft through configuration changes such as rotation. It is not
    // part of the config until the Add button sends it.
    var ssidInput by rememberSaveable { mutableStateOf("") }

    // contentPadding from the Scaffold is applied to the LazyColumn, so the first row starts below
    // the top bar instead of underneath it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("WiFi Monitor") },
                navigationIcon = {
                    TopBarBackButton(onNavigateBack)
                },
            )
        },
    ) { contentPadding ->
        LazyColumn(
            modifier = Modifier.padding(contentPadding),
        ) {
            // SSID list with add/remove
            items(config.wifi.ssids.toList()) { ssid ->
                ListItem(
                    headlineContent = { Text(ssid) },
                    trailingContent = {
                        IconButton(onClick = { viewModel.removeWifiSsid(ssid) }) {
                            // Each row removes the exact string it displays. The SSID collection
                            // is turned into a list because items needs a list, and the rows
                            // follow that list's order.
                            Icon(Icons.Default.Delete, contentDescription = "Remove SSID")
                        }
                    },
                )
            }

            // The input row is its own item placed after all SSID rows, so it stays at the bottom
            // of the list and is still shown when no SSIDs are monitored.
            item {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the text field all the row width left over after the add
                    // button.
                    OutlinedTextField(
                        value = ssidInput,
                        onValueChange = { ssidInput = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("SSID") },
                        singleLine = true,
                    )
                    // Input that is empty or only whitespace is ignored and stays in the field.
                    // Otherwise the text is trimmed before it is sent, so "  Home " is added as
                    // "Home". This screen does not check for duplicates.
                    IconButton(
                        onClick = {
                            if (ssidInput.isNotBlank()) {
                                viewModel.addWifiSsid(ssidInput.trim())
                                // The draft is cleared only after its value has been passed to the
                                // view model, so a blank input is never silently dropped.
                                ssidInput = ""
                            }
                        },
                    ) {
                        Icon(Icons.Default.Add, contentDescription = "Add SSID")
                    }
                }
            }

            // Trigger toggles
            item {
                // The whole ListItem is the toggle, with Role.Switch, so a tap anywhere on it
                // sends the negated value to updateWifiNotifyOnDiscovered. The Switch has
                // onCheckedChange set to null, which makes it display-only. This leaves one click
                // target and one accessibility node, and minimumInteractiveComponentSize keeps the
                // switch at the standard touch size.
                ListItem(
                    headlineContent = { Text("Network discovered") },
                    modifier =
                        Modifier
                            .toggleable(
                                value = config.wifi.notifyOnDiscovered,
                                role = Role.Switch,
                                onValueChange = { viewModel.updateWifiNotifyOnDiscovered(it) },
                            ),
                    supportingContent = { Text("Notify when a monitored SSID comes into range") },
                    trailingContent = {
                        Switch(
                            checked = config.wifi.notifyOnDiscovered,
                            onCheckedChange = null,
                            modifier = Modifier.minimumInteractiveComponentSize(),
                        )
                    },
                )
            }
            // This row uses the same whole-row toggle pattern. It drives notifyOnLost through
            // updateWifiNotifyOnLost, and its Switch only mirrors the stored value.
            item {
                ListItem(
                    headlineContent = { Text("Network lost") },
                    modifier =
                        Modifier
                            .toggleable(
                                value = config.wifi.notifyOnLost,
                                role = Role.Switch,
                                onValueChange = { viewModel.updateWifiNotifyOnLost(it) },
                            ),
                    supportingContent = { Text("Notify when a monitored SSID goes out of range") },
                    trailingContent = {
                        Switch(
                            checked = config.wifi.notifyOnLost,
                            onCheckedChange = null,
                            modifier = Modifier.minimumInteractiveComponentSize(),
                        )
                    },
                )
            }
            // This is the same pattern again for notifyOnConnected. A tap sends the opposite of
            // the current stored value to updateWifiNotifyOnConnected.
            item {
                ListItem(
                    headlineContent = { Text("Connected") },
                    modifier =
                        Modifier
                            .toggleable(
                                value = config.wifi.notifyOnConnected,
                                role = Role.Switch,
                                onValueChange = { viewModel.updateWifiNotifyOnConnected(it) },
                            ),
                    supportingContent = { Text("Notify when the device connects to a monitored SSID") },
                    trailingContent = {
                        Switch(
                            checked = config.wifi.notifyOnConnected,
                            onCheckedChange = null,
                            modifier = Modifier.minimumInteractiveComponentSize(),
                        )
                    },
                )
            }
            // This is the last toggle, for notifyOnDisconnected, built the same way. Its state
            // changes only when updateWifiNotifyOnDisconnected leads to a new config emission.
            item {
                ListItem(
                    headlineContent = { Text("Disconnected") },
                    modifier =
                        Modifier
                            .toggleable(
                                value = config.wifi.notifyOnDisconnected,
                                role = Role.Switch,
                                onValueChange = { viewModel.updateWifiNotifyOnDisconnected(it) },
                            ),
                    supportingContent = { Text("Notify when the device disconnects from a monitored SSID") },
                    trailingContent = {
                        Switch(
                            checked = config.wifi.notifyOnDisconnected,
                            onCheckedChange = null,
                            modifier = Modifier.minimumInteractiveComponentSize(),
                        )
                    },
                )
            }

            // The trailing spacer leaves 16dp of empty space below the last toggle, so it does not
            // sit flush against the bottom edge when the list is scrolled to the end.
            item {
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}
