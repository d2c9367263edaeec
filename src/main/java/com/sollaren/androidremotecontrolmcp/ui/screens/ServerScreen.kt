/*
 * Builds the main server screen in Compose by collecting state from six Hilt view models and
 * laying it out as a fixed app bar over a scrolling column of warning callouts, the server status
 * card, connection details and recent logs. Each flow is collected with lifecycle awareness, so
 * the screen recomposes when any of them emits. Button taps either call a view model method,
 * invoke a navigation lambda passed in by the caller, or do both in that order, so configuration
 * changes before the target settings page opens. A lifecycle observer re-runs the view model's
 * checks on every resume. A local flag drives a dialog when the event channel is started with no
 * endpoint URL. The private card composables at the end are thin wrappers over CalloutCard.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens

import android.content.ClipData
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.runtime.rememberCoroutineScope
import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.data.model.BindingAddress
import com.sollaren.androidremotecontrolmcp.data.model.ServerStatus
import com.sollaren.androidremotecontrolmcp.data.model.TunnelProviderType
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelCtAlert
import com.sollaren.androidremotecontrolmcp.ui.ApprovalActivity
import com.sollaren.androidremotecontrolmcp.ui.components.BatteryOptimizationCard
import com.sollaren.androidremotecontrolmcp.ui.components.CalloutCard
import com.sollaren.androidremotecontrolmcp.ui.components.ConnectionInfoCard
import com.sollaren.androidremotecontrolmcp.ui.components.PrivacyModeCard
import com.sollaren.androidremotecontrolmcp.ui.components.ServerLogsSection
import com.sollaren.androidremotecontrolmcp.ui.components.ServerStatusCard
import com.sollaren.androidremotecontrolmcp.ui.screens.settings.LifecycleObserverDisposable
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.ArcTunnelRenewalViewModel
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.ArcTunnelViewModel
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.ChannelViewModel
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.LogsViewModel
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.MainViewModel
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.PrivacyViewModel
import com.sollaren.androidremotecontrolmcp.utils.NetworkUtils
import kotlinx.coroutines.launch

/**
 * Five of the view models default to Hilt instances but can be passed in by the caller; navigation
 * is left entirely to the five callback parameters, which this screen never implements itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("CyclomaticComplexMethod", "LongMethod", "LongParameterList")
@Composable
fun ServerScreen(
    onNavigateToPermissions: () -> Unit,
    onShowAllLogs: () -> Unit,
    onNavigateToNetworkSettings: () -> Unit,
    onNavigateToTunnelSettings: () -> Unit,
    onOpenPrivacySettings: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: MainViewModel = hiltViewModel(),
    channelViewModel: ChannelViewModel = hiltViewModel(),
    privacyViewModel: PrivacyViewModel = hiltViewModel(),
    arcTunnelViewModel: ArcTunnelViewModel = hiltViewModel(),
    arcTunnelRenewalViewModel: ArcTunnelRenewalViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    // Unlike the other view models, this one is always resolved through Hilt here, so a caller
    // cannot substitute it through the parameter list.
    val logsViewModel: LogsViewModel = hiltViewModel()
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so values
    // here can lag while the screen is in the background and catch up on return.
    val privacyConfig by privacyViewModel.privacyConfig.collectAsStateWithLifecycle()
    val privacyCardDismissed by privacyViewModel.privacyCardDismissed.collectAsStateWithLifecycle()
    val serverConfig by viewModel.serverConfig.collectAsStateWithLifecycle()
    val serverStatus by viewModel.serverStatus.collectAsStateWithLifecycle()
    val recentLogs by logsViewModel.recentServerLogs.collectAsStateWithLifecycle()
    val tunnelStatus by viewModel.tunnelStatus.collectAsStateWithLifecycle()
    // The listener check supplies two separate results: startError goes to the status card as is,
    // while specificAddressError is reduced to a Boolean for the connection card.
    val listenerCheck by viewModel.listenerCheck.collectAsStateWithLifecycle()
    val isAccessibilityEnabled by viewModel.isAccessibilityEnabled.collectAsStateWithLifecycle()
    val isBatteryOptimizationIgnored by viewModel
        .isBatteryOptimizationIgnored
        .collectAsStateWithLifecycle()
    val pendingApprovalCount by viewModel.pendingApprovalCount.collectAsStateWithLifecycle()
    val eventChannelConfig by channelViewModel.eventChannelConfig.collectAsStateWithLifecycle()
    val channelConnectionStatus by channelViewModel
        .channelConnectionStatus
        .collectAsStateWithLifecycle()
    // channelEnabled is nullable; null is treated as "not known yet", passed to the status card as
    // false together with channelSettingKnown = false so the card can tell the two apart.
    val channelEnabled by channelViewModel.channelEnabled.collectAsStateWithLifecycle()
    val ctAlert by arcTunnelViewModel.ctAlert.collectAsStateWithLifecycle()
    val renewalState by arcTunnelRenewalViewModel.renewal.collectAsStateWithLifecycle()
    // The address is read once per context because remember is keyed only on context, so a network
    // change while the screen stays composed does not refresh it.
    val deviceIp = remember(context) { NetworkUtils.getDeviceIpAddress(context) }
    // Resolved here because stringResource is a composable call and cannot run inside the
    // coroutine launched by the copy callback.
    val copiedMessage = stringResource(R.string.copied_to_clipboard)
    // Plain remember, so the dialog flag does not survive recreation of the composition.
    var showEndpointMissingDialog by remember { mutableStateOf(false) }
    // The accessibility and battery checks change outside the app: re-read each time the page resumes.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner registers a fresh observer; the effect's
    // dispose result is built by LifecycleObserverDisposable from the same owner and observer.
    DisposableEffect(lifecycleOwner) {
        // Adding an observer to an already resumed lifecycle replays ON_RESUME, so the checks also
        // run when the screen first appears, not only after returning from system settings.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshChecks() }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // The outer column keeps the app bar fixed while the inner column takes the remaining height
    // and scrolls.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopAppBar(
            title = { Text(stringResource(R.string.app_name)) },
            windowInsets = WindowInsets(0, 0, 0, 0),
        )

        // verticalScroll comes before padding, so the 16dp padding belongs to the scrolled content
        // and moves with it.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Every conditional card is followed by its own 16dp spacer inside the same branch, so
            // hidden cards leave no gap.
            if (!isAccessibilityEnabled) {
                PermissionWarningCard(onClick = onNavigateToPermissions)
                Spacer(modifier = Modifier.height(16.dp))
            }

            // No Authentication Warning Card - when neither OAuth nor
            // Bearer token auth is configured.
            // Shown only when both auth methods are off; either one being enabled hides it.
            if (!serverConfig.oauthEnabled && !serverConfig.bearerTokenEnabled) {
                NoAuthWarningCard()
                Spacer(modifier = Modifier.height(16.dp))
            }
            // The exemption request only starts the system flow; the updated flag is picked up by
            // the resume observer when the user comes back.
            if (!isBatteryOptimizationIgnored) {
                BatteryOptimizationCard(
                    onClick = {
                        viewModel.requestBatteryOptimizationExemption()
                    },
                )
                Spacer(modifier = Modifier.height(16.dp))
            }

            // A count of zero hides the card; any positive count opens ApprovalActivity with an
            // explicit intent from the composition's context.
            if (pendingApprovalCount > 0) {
                PendingApprovalsCard(
                    count = pendingApprovalCount,
                    onClick = {
                        val intent = Intent(context, ApprovalActivity::class.java)
                        context.startActivity(intent)
                    },
                )
                Spacer(modifier = Modifier.height(16.dp))
            }

            // ArcTunnel CT-conflict alert; renders nothing while no alert is set.
            // Tapping "Change name" navigates to the tunnel settings tab.
            ArcTunnelCtAlertCard(
                alert = ctAlert,
                onChangeName = onNavigateToTunnelSettings,
                onDismiss = { arcTunnelViewModel.dismissCtAlert() },
            )

            // "Suggested Network Access" appears whenever the server is on
            // localhost (binding mode LOCALHOST) AND no tunnel is enabled.
            val isLocalhostOnly = serverConfig.bindingAddress == BindingAddress.LOCALHOST
            // This reads the tunnel setting in the config, not tunnelStatus, so an enabled tunnel
            // that has failed still hides the suggestion.
            val noTunnelRunning = !serverConfig.tunnelEnabled
            // For example, bindingAddress LOCALHOST with tunnelEnabled false shows the card;
            // switching to NETWORK or enabling any tunnel hides it on the next emission.
            if (isLocalhostOnly && noTunnelRunning) {
                // The buttons are live only for ServerStatus.Stopped; any other status disables
                // all three. Each action writes the new setting first and then navigates, so the
                // settings page opens on the changed value.
                NetworkAccessSuggestionCard(
                    enabled = serverStatus is ServerStatus.Stopped,
                    onEnableFreeTunnel = {
                        arcTunnelViewModel.enableFreeTunnel()
                        onNavigateToTunnelSettings()
                    },
                    onEnableWifi = {
                        viewModel.updateBindingAddress(BindingAddress.NETWORK)
                        onNavigateToNetworkSettings()
                    },
                    onOtherTunnels = {
                        viewModel.updateTunnelProvider(TunnelProviderType.CLOUDFLARE)
                        onNavigateToTunnelSettings()
                    },
                )
                Spacer(modifier = Modifier.height(16.dp))
            }

            // The privacy card stays until privacy mode is turned on or the user dismisses it,
            // whichever comes first.
            if (!privacyConfig.enabled && !privacyCardDismissed) {
                PrivacyModeCard(
                    onSetupClick = onOpenPrivacySettings,
                    onDismissClick = {
                        privacyViewModel.dismissPrivacyCard()
                    },
                )
                Spacer(modifier = Modifier.height(16.dp))
            }

            // Server Status Card with Start/Stop Button and Channel Button
            ServerStatusCard(
                status = serverStatus,
                channelStatus = channelConnectionStatus,
                channelEnabled = channelEnabled ?: false,
                onStart = { viewModel.startServer(context) },
                onStop = { viewModel.stopServer(context) },
                onChannelStart = {
                    if (eventChannelConfig.endpointUrl.isBlank()) {
                        // isBlank treats an empty or whitespace-only URL as missing, so the dialog
                        // opens and the channel is not started.
                        showEndpointMissingDialog = true
                    } else {
                        // Reached only with a non-blank endpoint; whether that URL is usable is
                        // left to the channel view model.
                        channelViewModel.startChannel()
                    }
                },
                onChannelStop = {
                    channelViewModel.stopChannel()
                },
                isAccessibilityEnabled = isAccessibilityEnabled,
                startError = listenerCheck.startError,
                channelSettingKnown = channelEnabled != null,
            )

            // Fixed spacer because the status card is always shown.
            Spacer(modifier = Modifier.height(16.dp))

            // Connection Info Card - always visible
            ConnectionInfoCard(
                bindingAddress = serverConfig.bindingAddress,
                bindHost = serverConfig.bindHost,
                ip = deviceIp,
                port = serverConfig.port,
                httpsEnabled = serverConfig.httpsEnabled,
                bearerToken = serverConfig.bearerToken,
                onCopy = { text ->
                    scope.launch {
                        // setClipEntry is a suspend function, hence the launch in the remembered
                        // scope; the toast shows only after the copy call returns.
                        clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("text", text)))
                        Toast.makeText(context, copiedMessage, Toast.LENGTH_SHORT).show()
                    }
                },
                tunnelEnabled = serverConfig.tunnelEnabled,
                serverStatus = serverStatus,
                tunnelStatus = tunnelStatus,
                onShare = { text ->
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        // Plain text share through a chooser with no title, so the system picks
                        // the target list.
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, text)
                    }
                    context.startActivity(Intent.createChooser(shareIntent, null))
                },
                renewalState = renewalState,
                onStopServer = { viewModel.stopServer(context) },
                onRetryRenewal = arcTunnelRenewalViewModel::retry,
                hasSpecificAddressError = listenerCheck.specificAddressError != null,
            )

            // Fixed spacer between the always-visible connection card and the logs section.
            Spacer(modifier = Modifier.height(16.dp))

            // Server Logs Section
            ServerLogsSection(
                logs = recentLogs,
                onShowAllLogs = onShowAllLogs,
            )
        }
    }

    // Shown when the channel is started without an endpoint URL configured
    if (showEndpointMissingDialog) {
        // Placed outside the columns so it overlays the whole screen; both the OK button and an
        // outside dismissal just clear the flag, and neither starts the channel.
        AlertDialog(
            onDismissRequest = { showEndpointMissingDialog = false },
            confirmButton = {
                TextButton(onClick = { showEndpointMissingDialog = false }) {
                    Text(stringResource(R.string.channel_not_configured_dialog_ok))
                }
            },
            title = { Text(stringResource(R.string.channel_not_configured_dialog_title)) },
            text = { Text(stringResource(R.string.channel_not_configured_dialog_body)) },
        )
    }
}

/**
 * Title-only warning with no action button; the caller decides when it appears.
 */
@Composable
private fun NoAuthWarningCard() {
    CalloutCard(
        icon = Icons.Default.Warning,
        title = stringResource(R.string.access_no_auth_warning_title),
    )
}

/**
 * Callout shown on the Server screen while no tunnel is enabled and the
 * listener is bound to localhost. Lays out three quick-action buttons:
 * enable the free ArcTunnel and open the Tunnel Settings tab, switch the
 * binding to NETWORK and open the Network Settings tab, or select the
 * Cloudflare provider and open the Tunnel Settings tab. The buttons are
 * enabled only while the server is stopped.
 */
@Composable
private fun NetworkAccessSuggestionCard(
    enabled: Boolean,
    onEnableFreeTunnel: () -> Unit,
    onEnableWifi: () -> Unit,
    onOtherTunnels: () -> Unit,
) {
    // All three buttons share the single enabled flag, so they are always enabled or disabled
    // together.
    CalloutCard(
        icon = Icons.Default.Info,
        title = stringResource(R.string.server_network_access_suggestion_title),
    ) {
        TextButton(
            onClick = onEnableFreeTunnel,
            enabled = enabled,
        ) {
            Text(stringResource(R.string.server_network_access_suggestion_arc_tunnel))
        }
        TextButton(
            onClick = onEnableWifi,
            enabled = enabled,
        ) {
            Text(stringResource(R.string.server_network_access_suggestion_wifi))
        }
        TextButton(
            onClick = onOtherTunnels,
            enabled = enabled,
        ) {
            Text(stringResource(R.string.server_network_access_suggestion_other_tunnels))
        }
    }
}

/**
 * Transient ArcTunnel CT-conflict alert. Rendered above
 * [ServerStatusCard] whenever [ArcTunnelViewModel.ctAlert] is non-null.
 * Tapping "Change name" navigates the user to the tunnel settings
 * page; tapping "Dismiss" drops the alert without acting on it.
 */
@Composable
private fun ArcTunnelCtAlertCard(
    alert: ArcTunnelCtAlert?,
    onChangeName: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Returning early also skips the trailing spacer, which is why the caller adds no spacer after
    // this card as it does for the others.
    if (alert == null) return
    CalloutCard(
        icon = Icons.Default.Warning,
        title = stringResource(R.string.server_arc_tunnel_ct_alert_title),
        body = stringResource(R.string.server_arc_tunnel_ct_alert_body, alert.fqdn),
    ) {
        TextButton(onClick = onChangeName) {
            Text(stringResource(R.string.server_arc_tunnel_ct_alert_change_name))
        }
        TextButton(onClick = onDismiss) {
            Text(stringResource(R.string.server_arc_tunnel_ct_alert_dismiss))
        }
    }
    Spacer(modifier = Modifier.height(16.dp))
}

/**
 * The count is formatted into the title string, and the single button forwards to the caller's
 * click handler.
 */
@Composable
private fun PendingApprovalsCard(
    count: Int,
    onClick: () -> Unit,
) {
    CalloutCard(
        icon = Icons.Default.Notifications,
        title = stringResource(R.string.server_pending_approvals_title, count),
    ) {
        TextButton(onClick = onClick) {
            Text(stringResource(R.string.server_pending_approvals_action))
        }
    }
}

/**
 * Warning with one action that forwards to the caller's handler, which ServerScreen wires to
 * onNavigateToPermissions.
 */
@Composable
private fun PermissionWarningCard(onClick: () -> Unit) {
    CalloutCard(
        icon = Icons.Default.Warning,
        title = stringResource(R.string.permission_warning_title),
    ) {
        TextButton(onClick = onClick) {
            Text(stringResource(R.string.permission_warning_action))
        }
    }
}
