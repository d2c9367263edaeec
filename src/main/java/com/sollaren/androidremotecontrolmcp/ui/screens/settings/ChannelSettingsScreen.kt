/*
 * Renders the event channel's settings as one scrolling Compose list, reading every shown value
 * from ChannelViewModel state flows and sending every edit back through the view model's update
 * methods. The endpoint URL and auth token fields are controlled inputs: each keystroke goes to
 * the view model, and the field redraws from what the view model then emits. The screen keeps only
 * two pieces of local state: whether the token is shown in clear, and a coroutine scope for the
 * suspending clipboard write. Leaving the screen goes through the caller's lambdas, or through
 * geofenceEventSourceItem, which receives navController.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import android.content.ClipData
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.ui.components.TopBarBackButton
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.ChannelViewModel
import kotlinx.coroutines.launch

/**
 * Channel settings screen.
 *
 * Top area: endpoint URL and auth token fields (with show/hide, copy
 * and regenerate), followed by the master channel-enabled toggle.
 * Bottom area: source sections (Notifications, WiFi, Geofence) with
 * rows that navigate to the source screens. Notifications and WiFi
 * rows carry a trailing switch for their per-source channel toggle.
 *
 * @param viewModel The [ChannelViewModel].
 * @param navController NavController threaded into
 *   [geofenceEventSourceItem].
 * @param onNavigateToNotificationFilter Navigation handler for the
 *   Notifications row.
 * @param onNavigateToWifiMonitor Navigation handler for the
 *   WiFi-monitor row.
 * @param onNavigateBack Caller-supplied handler for the top-bar BACK
 *   button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChannelSettingsScreen(
    viewModel: ChannelViewModel,
    navController: NavHostController,
    onNavigateToNotificationFilter: () -> Unit,
    onNavigateToWifiMonitor: () -> Unit,
    onNavigateBack: () -> Unit,
) {
    // Collected with the lifecycle, so the flows are read only while the screen is at least
    // started, and each new value causes a recomposition; the master and per-source switches below
    // read from this config.
    val eventChannelConfig by viewModel.eventChannelConfig.collectAsStateWithLifecycle()
    // The field below shows this value, not what was typed, so typed text appears only once the
    // view model publishes it through this flow.
    val endpointUrlInput by viewModel.endpointUrlInput.collectAsStateWithLifecycle()
    // A null value means there is no error; the text field uses this both for its supporting text
    // and for its error colouring.
    val endpointUrlError by viewModel.endpointUrlError.collectAsStateWithLifecycle()
    val authTokenInput by viewModel.authTokenInput.collectAsStateWithLifecycle()
    // Held with rememberSaveable so the show/hide choice survives rotation and process recreation,
    // and it starts out hidden (false) each time the screen is first opened.
    var authTokenVisible by rememberSaveable { mutableStateOf(false) }
    // The Compose clipboard has a suspending setClipEntry, which is why the copy button below
    // launches a coroutine instead of calling it directly.
    val clipboard = LocalClipboard.current
    // Tied to this composition, so a clipboard write still pending when the screen leaves
    // composition is cancelled with it.
    val coroutineScope = rememberCoroutineScope()

    // The paddingValues from the Scaffold are applied to the LazyColumn so the first rows are not
    // drawn under the top app bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.event_channel_name)) },
                navigationIcon = { TopBarBackButton(onNavigateBack) },
            )
        },
    ) { paddingValues ->
        LazyColumn(modifier = Modifier.padding(paddingValues)) {
            // Endpoint URL field
            item {
                // supportingText is built only when an error exists: null gives no supporting slot
                // at all, and a message such as an invalid-URL string gives a lambda that shows
                // it, while isError uses the same null test so the two never disagree.
                OutlinedTextField(
                    value = endpointUrlInput,
                    onValueChange = { viewModel.updateEndpointUrl(it) },
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                    label = { Text(stringResource(R.string.channel_endpoint_url_label)) },
                    supportingText = endpointUrlError?.let { error -> { Text(error) } },
                    isError = endpointUrlError != null,
                    singleLine = true,
                )
            }

            // Auth token field + show/hide + copy + regenerate
            item {
                // The masking below changes only how the token is drawn; authTokenInput still
                // holds the full text, and that full text is what the copy button puts on the
                // clipboard.
                OutlinedTextField(
                    value = authTokenInput,
                    onValueChange = { viewModel.updateAuthToken(it) },
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                    label = { Text(stringResource(R.string.channel_auth_token_label)) },
                    trailingIcon = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Flipping this local flag recomposes the field, which swaps both the
                            // icon and the visual transformation in one pass.
                            IconButton(onClick = { authTokenVisible = !authTokenVisible }) {
                                // The icon and its description show the action the tap will
                                // perform: while hidden it offers show, and while visible it
                                // offers hide.
                                Icon(
                                    imageVector =
                                        if (authTokenVisible) {
                                            Icons.Default.VisibilityOff
                                        } else {
                                            Icons.Default.Visibility
                                        },
                                    contentDescription =
                                        if (authTokenVisible) {
                                            stringResource(R.string.channel_auth_token_hide)
                                        } else {
                                            stringResource(R.string.channel_auth_token_show)
                                        },
                                )
                            }
                            // The lambda reads authTokenInput from the latest recomposition, so it
                            // copies the token as currently displayed, including one the view
                            // model has just regenerated.
                            IconButton(
                                onClick = {
                                    coroutineScope.launch {
                                        // The ClipData label "Auth token" is metadata for the
                                        // clipboard entry; the pasted text is the token alone.
                                        clipboard.setClipEntry(
                                            ClipEntry(ClipData.newPlainText("Auth token", authTokenInput)),
                                        )
                                    }
                                },
                            ) {
                                Icon(
                                    Icons.Default.ContentCopy,
                                    contentDescription = stringResource(R.string.channel_auth_token_copy),
                                )
                            }
                            // No new value is written here; the field changes only when the view
                            // model emits a new authTokenInput.
                            IconButton(
                                onClick = { viewModel.generateNewAuthToken() },
                            ) {
                                Icon(
                                    Icons.Default.Refresh,
                                    contentDescription = stringResource(R.string.channel_auth_token_generate),
                                )
                            }
                        }
                    },
                    visualTransformation =
                        if (authTokenVisible) {
                            // With the token visible, no transformation is applied; otherwise each
                            // character is drawn masked, and the Password keyboard type with
                            // autocorrect off keeps the keyboard from learning or suggesting the
                            // token.
                            VisualTransformation.None
                        } else {
                            PasswordVisualTransformation()
                        },
                    keyboardOptions =
                        KeyboardOptions(
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Password,
                        ),
                    singleLine = true,
                )
            }

            // Master channel-active toggle
            item {
                // The whole row is the toggle, with Role.Switch for accessibility, and the Switch
                // is given a null onCheckedChange so it only displays state; a tap anywhere flips
                // the value once, with no second handler on the switch itself.
                ListItem(
                    headlineContent = { Text(stringResource(R.string.channel_auto_start_label)) },
                    modifier =
                        Modifier.toggleable(
                            value = eventChannelConfig.enabled,
                            onValueChange = { viewModel.updateChannelEnabled(it) },
                            role = Role.Switch,
                        ),
                    supportingContent = { Text(stringResource(R.string.channel_auto_start_description)) },
                    trailingContent = {
                        Switch(
                            checked = eventChannelConfig.enabled,
                            onCheckedChange = null,
                            modifier = Modifier.minimumInteractiveComponentSize(),
                        )
                    },
                )
            }

            // Separates the endpoint and master settings from the per-source rows that follow.
            item {
                HorizontalDivider()
            }

            // Notifications section header
            item {
                // Read once into a val because the semantics block below is not composable and
                // cannot call stringResource, and this way the headline and the switch label use
                // the same string.
                val notificationEventsTitle = stringResource(R.string.channel_notification_events)
                // Unlike the master toggle, this row has two actions: tapping the row calls the
                // navigation handler, while the Switch has its own onCheckedChange, so tapping the
                // switch toggles the source without leaving the screen.
                ListItem(
                    headlineContent = { Text(notificationEventsTitle) },
                    leadingContent = {
                        Icon(
                            Icons.Default.Notifications,
                            contentDescription = null,
                        )
                    },
                    trailingContent = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Reflects only the per-source flag in
                            // eventChannelConfig.notifications; it stays operable whatever the
                            // master enabled flag is.
                            Switch(
                                checked = eventChannelConfig.notifications.enabled,
                                onCheckedChange = { viewModel.updateNotificationChannelEnabled(it) },
                                modifier =
                                    Modifier.semantics {
                                        // Without this label a screen reader would announce an
                                        // unnamed switch, since the headline text belongs to the
                                        // clickable row rather than to the switch.
                                        contentDescription = notificationEventsTitle
                                    },
                            )
                            // The chevron is decorative (null description); the row's onClickLabel
                            // gives screen readers the open action instead.
                            Spacer(modifier = Modifier.width(4.dp))
                            Icon(
                                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = null,
                            )
                        }
                    },
                    modifier =
                        Modifier.clickable(
                            onClickLabel = stringResource(R.string.a11y_action_open),
                            onClick = onNavigateToNotificationFilter,
                        ),
                )
            }

            // WiFi section header
            item {
                // Same pattern as the notifications row: one string for headline and switch label,
                // with the row's click going to the WiFi monitor handler.
                val wifiEventsTitle = stringResource(R.string.channel_wifi_events)
                ListItem(
                    headlineContent = { Text(wifiEventsTitle) },
                    leadingContent = {
                        Icon(
                            Icons.Default.Wifi,
                            contentDescription = null,
                        )
                    },
                    trailingContent = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Bound to eventChannelConfig.wifi.enabled and to
                            // updateWifiChannelEnabled, separate from the master toggle and from
                            // the notifications switch.
                            Switch(
                                checked = eventChannelConfig.wifi.enabled,
                                onCheckedChange = { viewModel.updateWifiChannelEnabled(it) },
                                modifier = Modifier.semantics { contentDescription = wifiEventsTitle },
                            )
                            // Keeps the same 4dp gap before the chevron as the notifications row,
                            // so both rows line up.
                            Spacer(modifier = Modifier.width(4.dp))
                            Icon(
                                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = null,
                            )
                        }
                    },
                    modifier =
                        Modifier.clickable(
                            onClickLabel = stringResource(R.string.a11y_action_open),
                            onClick = onNavigateToWifiMonitor,
                        ),
                )
            }

            // Geofence section
            geofenceEventSourceItem(navController)
        }
    }
}
