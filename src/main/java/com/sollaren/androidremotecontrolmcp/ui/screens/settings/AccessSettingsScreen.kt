/*
 * Builds the access settings screen from view-model state and sends every user action back to the
 * view model as a request. Four flows are collected as lifecycle-aware state: the server config,
 * the public URL override input, its validation error, and the disable-auth dialog flag. They
 * drive the warning cards, the OAuth and bearer-token toggles, a read-only token field and the URL
 * field. The screen never changes config itself; it only redraws when the flows emit. Whether
 * bearer-token text is visible is the only state kept locally.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.ui.components.TopBarBackButton
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.AccessViewModel

/**
 * The view model comes from Hilt by default, so callers normally pass only the two navigation
 * callbacks; a test or preview can pass its own AccessViewModel instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("LongMethod")
@Composable
fun AccessSettingsScreen(
    onBack: () -> Unit,
    onNavigateClients: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: AccessViewModel = hiltViewModel()
) {
    // The context is read once during composition so the copy button's click lambda can hand it to
    // the view model, which needs a context outside composition.
    val context = LocalContext.current
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // emission recomposes the parts of the screen that read the value.
    val serverConfig by viewModel.serverConfig.collectAsStateWithLifecycle()
    val publicUrlOverrideInput by viewModel.publicUrlOverrideInput.collectAsStateWithLifecycle()
    val publicUrlOverrideError by viewModel.publicUrlOverrideError.collectAsStateWithLifecycle()
    val showDisableAuthDialog by viewModel.showDisableAuthDialog.collectAsStateWithLifecycle()

    // Plain remember, not rememberSaveable, so the token goes back to masked after a configuration
    // change or when the screen leaves composition.
    var bearerTokenVisible by remember { mutableStateOf(false) }

    // The dialog depends only on the view-model flag. Tapping outside the dialog and pressing
    // Cancel both call dismissDisableAuthDialog, so only the view model clears the flag and the
    // screen keeps no copy of it.
    if (showDisableAuthDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissDisableAuthDialog() },
            title = { Text(stringResource(R.string.access_disable_auth_dialog_title)) },
            text = { Text(stringResource(R.string.access_disable_auth_dialog_body)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.confirmDisableLastAuth()
                    }
                ) {
                    Text(stringResource(R.string.access_disable_auth_confirm))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        viewModel.dismissDisableAuthDialog()
                    }
                ) {
                    Text(stringResource(R.string.access_disable_auth_cancel))
                }
            }
        )
    }

    // The outer column holds a fixed top bar above a scrolling body, so the back button stays
    // visible while the settings scroll.
    Column(modifier = modifier.fillMaxSize()) {
            // Zero window insets mean the bar adds no system-bar padding of its own on top of
            // whatever the surrounding layout applies.
            TopAppBar(
                title = {},
                navigationIcon = {
                    TopBarBackButton(onBack = onBack)
                },
                windowInsets = WindowInsets(0, 0, 0, 0)
            )

            // weight(1f) gives the scrolling column all height left under the bar. Because
            // verticalScroll comes before padding, the 16dp padding scrolls with the content
            // instead of framing a fixed viewport.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) {
                // Example: OAuth off and bearer off gives false, so the warnings appear. Either
                // toggle on gives true, and no warning card is drawn.
                val hasAnyAuthEnabled =
                    serverConfig.oauthEnabled || serverConfig.bearerTokenEnabled

                // No-authentication warning card, plus an internet-exposure warning when the tunnel is on.
                if (!hasAnyAuthEnabled) {
                    WarningCard(
                        title = stringResource(R.string.access_no_auth_warning_title),
                        body = stringResource(R.string.access_no_auth_warning_body)
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // The internet-exposure card sits inside the no-auth branch, so an enabled
                    // tunnel with any auth turned on shows no card at all.
                    if (serverConfig.tunnelEnabled) {
                        WarningCard(
                            title = stringResource(R.string.access_internet_exposure_warning_title),
                            body = stringResource(R.string.access_internet_exposure_warning_body)
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                    }
                }

                // OAuth toggle row + navigation to Clients.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .toggleable(
                            value = serverConfig.oauthEnabled,
                            role = Role.Switch,
                            onValueChange = viewModel::requestSetOauthEnabled
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weighted text column takes all spare width, which pushes the switch to
                    // the row's end edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = stringResource(R.string.access_oauth_label),
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Text(
                            text = stringResource(R.string.access_oauth_supporting),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // The switch shows serverConfig.oauthEnabled, not the requested value. If the
                    // view model defers a change, for example by raising the confirm dialog, the
                    // switch stays put until the config flow emits the new value.
                    Switch(
                        checked = serverConfig.oauthEnabled,
                        onCheckedChange = null, // Handled by toggleable modifier on the Row
                        modifier = Modifier.minimumInteractiveComponentSize()
                    )
                }

                // The clients entry exists only while OAuth is on in the config, so it disappears
                // as soon as the config reports OAuth off.
                if (serverConfig.oauthEnabled) {
                    ListItem(
                        headlineContent = { Text(stringResource(R.string.access_connected_clients)) },
                        trailingContent = {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = null
                            )
                        },
                        modifier = Modifier.clickable(
                            onClickLabel = stringResource(R.string.a11y_action_open),
                            onClick = onNavigateClients
                        )
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Bearer Token toggle row (toggleable on the Row for enhanced semantics;
                // clicking anywhere on the row toggles the Switch, not just the Switch itself).
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .toggleable(
                            value = serverConfig.bearerTokenEnabled,
                            role = Role.Switch,
                            onValueChange = viewModel::requestSetBearerTokenEnabled,
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // As in the OAuth row, the weighted label pushes the switch to the end. This
                    // row has no supporting text.
                    Text(
                        text = stringResource(R.string.access_bearer_label),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // Like the OAuth switch, this one mirrors the config, so a refused or deferred
                    // request leaves it unchanged.
                    Switch(
                        checked = serverConfig.bearerTokenEnabled,
                        onCheckedChange = null, // Handled by toggleable modifier on the Row
                        modifier = Modifier.minimumInteractiveComponentSize(),
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                // The field only displays the token: readOnly with an empty onValueChange means
                // typing cannot change it, and its value always comes from
                // serverConfig.bearerToken. enabled follows the bearer toggle, but each trailing
                // button below sets its own enabled state.
                OutlinedTextField(
                    value = serverConfig.bearerToken,
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.access_bearer_label)) },
                    enabled = serverConfig.bearerTokenEnabled,
                    readOnly = true,
                    trailingIcon = {
                        Row {
                            // Flipping the local flag swaps the eye icon, its spoken description
                            // and the field's visual transformation together in one recomposition.
                            IconButton(
                                onClick = { bearerTokenVisible = !bearerTokenVisible },
                            ) {
                                Icon(
                                    imageVector = if (bearerTokenVisible) {
                                        Icons.Default.VisibilityOff
                                    } else {
                                        Icons.Default.Visibility
                                    },
                                    contentDescription = if (bearerTokenVisible) {
                                        stringResource(R.string.access_token_hide)
                                    } else {
                                        stringResource(R.string.access_token_show)
                                    },
                                )
                            }
                            // The copy button depends only on the token being non-empty, not on
                            // the bearer toggle. An empty token disables it, and a stored token
                            // can still be copied while bearer auth is off.
                            IconButton(
                                onClick = { viewModel.copyBearerToken(context) },
                                enabled = serverConfig.bearerToken.isNotEmpty(),
                            ) {
                                Icon(
                                    imageVector = Icons.Default.ContentCopy,
                                    contentDescription = stringResource(R.string.access_token_copy),
                                )
                            }
                            // The regenerate button follows the bearer toggle, so a new token can
                            // only be requested while bearer auth is on.
                            IconButton(
                                onClick = { viewModel.regenerateBearerToken() },
                                enabled = serverConfig.bearerTokenEnabled,
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Refresh,
                                    contentDescription = stringResource(R.string.access_token_regenerate)
                                )
                            }
                        }
                    },
                    visualTransformation = if (bearerTokenVisible) {
                        VisualTransformation.None
                    } else {
                        PasswordVisualTransformation()
                    },
                    singleLine = true
                )

                // Each keystroke in the URL field below goes to setPublicUrlOverride, and the
                // field shows publicUrlOverrideInput from the view model. Typed text therefore
                // appears only once the view model emits it. A non-null error also sets isError,
                // which switches the field to its error styling.
                Spacer(modifier = Modifier.height(16.dp))

                // Public URL override field; a validation error replaces the supporting text.
                OutlinedTextField(
                    value = publicUrlOverrideInput,
                    onValueChange = { viewModel.setPublicUrlOverride(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.access_public_url_label)) },
                    supportingText = {
                        Text(text = publicUrlOverrideError ?: stringResource(R.string.access_public_url_supporting))
                    },
                    isError = publicUrlOverrideError != null,
                    singleLine = true,
                )
            }
        }
}

/**
 * Draws a full-width card in the theme's error-container colours, with a warning icon beside a
 * title and a body. It is used for both the no-auth and internet-exposure warnings.
 */
@Composable
private fun WarningCard(title: String, body: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer,
        ),
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has a null content description, so screen readers skip it and read only the
            // title and body text.
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onErrorContainer,
            )
            // The 12dp start padding keeps the text clear of the icon. The column takes its width
            // from its content, so long body text wraps inside the card.
            Column(modifier = Modifier.padding(start = 12.dp)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onErrorContainer,
                )
                Text(
                    text = body,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onErrorContainer,
                )
            }
        }
    }
}
