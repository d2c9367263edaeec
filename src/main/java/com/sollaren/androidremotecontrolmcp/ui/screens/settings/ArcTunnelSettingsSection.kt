/*
 * Renders the ArcTunnel settings block in Compose. ArcTunnelSettingsSection collects the two view
 * models' flows into one immutable state value and a bundle of callbacks, then hands both to
 * ArcTunnelSettingsContent, which draws everything from those two values alone. Content passes the
 * tunnel-URL area to UrlRow and the enrollment status line to EnrollmentProgress, and shows both
 * confirmation prompts through ConfirmDialog. Whether the enroll dialog and the set-up button
 * appear is decided by two plain predicate functions at the end, which read only the state. The
 * only state held in the UI itself is the saveable flag for the rotate dialog.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelEnrollmentState
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelRenewalState
import com.sollaren.androidremotecontrolmcp.ui.components.ArcTunnelRenewalBlock
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.ArcTunnelRenewalViewModel
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.ArcTunnelUrlState
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.ArcTunnelViewModel

/**
 * ArcTunnel configuration block: the base-address field + CT-check toggle, the
 * tunnel-URL row (or the set-up button that starts the enrollment flow) with its
 * enrolling/failed state, and the renewal block, shown while renewal is not idle.
 *
 * Collects the [ArcTunnelViewModel] and [ArcTunnelRenewalViewModel] flows into an
 * [ArcTunnelSettingsState] and wires their methods into [ArcTunnelSettingsActions].
 */
@Composable
fun ArcTunnelSettingsSection(
    tunnelEnabled: Boolean,
    enabled: Boolean,
    ctCheckEnabled: Boolean,
    onStopServer: () -> Unit,
    viewModel: ArcTunnelViewModel,
    renewalViewModel: ArcTunnelRenewalViewModel,
) {
    // Each flow is collected with lifecycle awareness, so any emission recomposes the section and
    // rebuilds the state below.
    val baseAddressInput by viewModel.baseAddressInput.collectAsStateWithLifecycle()
    val baseAddressValid by viewModel.baseAddressValid.collectAsStateWithLifecycle()
    val arcTunnelUrl by viewModel.url.collectAsStateWithLifecycle()
    val enrollmentState by viewModel.enrollmentState.collectAsStateWithLifecycle()
    val enrollmentRequested by viewModel.enrollmentRequested.collectAsStateWithLifecycle()
    // Renewal progress comes from the separate renewal view model, not from the tunnel view model.
    val renewalState by renewalViewModel.renewal.collectAsStateWithLifecycle()

    // Built fresh on every recomposition from the collected values plus the three caller
    // parameters, so it is never remembered or stale.
    val arcTunnelSettingsState =
        ArcTunnelSettingsState(
            tunnelEnabled = tunnelEnabled,
            enabled = enabled,
            ctCheckEnabled = ctCheckEnabled,
            baseAddress = baseAddressInput,
            baseAddressValid = baseAddressValid,
            url = arcTunnelUrl,
            enrollmentState = enrollmentState,
            enrollmentRequested = enrollmentRequested,
            renewal = renewalState,
        )
    // Cancelling a renewal is routed to the caller's onStopServer, not to a view model method, so
    // the renewal block's cancel stops the server.
    val arcTunnelActions =
        ArcTunnelSettingsActions(
            onBaseAddressChange = viewModel::updateBaseAddressInput,
            onBaseAddressCommit = viewModel::commitBaseAddress,
            onCtCheckChange = viewModel::updateCtCheckEnabled,
            onEnroll = viewModel::enroll,
            onCancelEnrollment = viewModel::cancelEnrollment,
            onRotateName = viewModel::rotateName,
            onCancelRenewal = onStopServer,
            onRetryRenewal = renewalViewModel::retry,
        )

    // Content receives only plain state and lambdas, so it can be driven without either view
    // model.
    ArcTunnelSettingsContent(
        state = arcTunnelSettingsState,
        actions = arcTunnelActions,
    )
}

/**
 * Draws the whole section from state and actions; the only thing it owns is the rotate-dialog
 * flag.
 */
@Composable
internal fun ArcTunnelSettingsContent(
    state: ArcTunnelSettingsState,
    actions: ArcTunnelSettingsActions,
) {
    // Used to disable the rotate button while an enrollment is running.
    val enrolling = state.enrollmentState is ArcTunnelEnrollmentState.Enrolling
    // Saveable, so an open rotate dialog survives configuration changes.
    var showRotateDialog by rememberSaveable { mutableStateOf(false) }

    Column {
        Text(
            text = stringResource(R.string.remote_access_arc_tunnel_base_address_label),
            style = MaterialTheme.typography.labelLarge,
        )
        Spacer(modifier = Modifier.height(4.dp))
        // Every keystroke goes to onBaseAddressChange, but the address is committed only when the
        // field loses focus.
        OutlinedTextField(
            value = state.baseAddress,
            onValueChange = actions.onBaseAddressChange,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .onFocusChanged { focusState ->
                        if (!focusState.isFocused) actions.onBaseAddressCommit()
                    },
            enabled = state.enabled,
            isError = !state.baseAddressValid,
            singleLine = true,
            supportingText =
                if (!state.baseAddressValid) {
                    { Text(stringResource(R.string.remote_access_arc_tunnel_base_address_error)) }
                } else {
                    // With no supporting text the error line is shown only while the address is
                    // invalid.
                    null
                },
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The whole row is the toggle target with a switch role, so tapping the label or the
        // switch flips the same value.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .toggleable(
                        value = state.ctCheckEnabled,
                        enabled = state.enabled,
                        role = Role.Switch,
                        onValueChange = actions.onCtCheckChange,
                    ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 lets the text column take the spare width and pushes the switch to the end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.remote_access_arc_tunnel_ct_check_label),
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    text = stringResource(R.string.remote_access_arc_tunnel_ct_check_description),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // A null onCheckedChange makes the switch display-only; clicks reach the row's
            // toggleable instead, and the size modifier keeps it as large as an interactive
            // switch.
            Switch(
                checked = state.ctCheckEnabled,
                enabled = state.enabled,
                onCheckedChange = null,
                modifier = Modifier.minimumInteractiveComponentSize(),
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Rotating only opens the local dialog; the name is rotated after the user confirms.
        UrlRow(
            state = state,
            enrolling = enrolling,
            onRotate = { showRotateDialog = true },
            onEnroll = actions.onEnroll,
        )
        // Retry after a failure calls the same onEnroll as the first set-up.
        EnrollmentProgress(
            enrollmentState = state.enrollmentState,
            enabled = state.enabled,
            onRetry = actions.onEnroll,
        )
        // Shown for any non-Idle renewal state; a message is passed only for Failed, and null
        // otherwise.
        if (state.renewal != ArcTunnelRenewalState.Idle) {
            ArcTunnelRenewalBlock(
                (state.renewal as? ArcTunnelRenewalState.Failed)?.message,
                actions.onCancelRenewal,
                actions.onRetryRenewal,
            )
        }
    }

    // The enroll dialog stays up while set-up is requested and still possible;
    // the rotate dialog is driven by a local flag.
    if (arcTunnelEnrollDialogVisible(state)) {
        // Confirm calls onEnroll and dismiss calls onCancelEnrollment; the dialog closes when the
        // state stops satisfying the predicate, for example once enrollment becomes Enrolling.
        ConfirmDialog(
            titleRes = R.string.remote_access_arc_tunnel_enroll_dialog_title,
            bodyRes = R.string.remote_access_arc_tunnel_enroll_dialog_body,
            onConfirm = actions.onEnroll,
            onDismiss = actions.onCancelEnrollment,
        )
    }

    // Both buttons clear the flag, and confirm clears it before asking for rotation.
    if (showRotateDialog) {
        ConfirmDialog(
            titleRes = R.string.remote_access_arc_tunnel_rotate_dialog_title,
            bodyRes = R.string.remote_access_arc_tunnel_rotate_dialog_body,
            onConfirm = {
                showRotateDialog = false
                actions.onRotateName()
            },
            onDismiss = { showRotateDialog = false },
        )
    }

    // Disabling the section closes an open rotate dialog.
    val enabled = state.enabled
    // Keyed on enabled, so the effect runs again only when that value changes; ConfirmDialog's
    // buttons have no enabled state, so closing the dialog here keeps rotation unreachable while
    // the section is disabled.
    LaunchedEffect(enabled) {
        if (!enabled) {
            showRotateDialog = false
        }
    }
}

/**
 * Chooses among a loading text, the enrolled URL with a rotate button, and the set-up button,
 * based on the URL state.
 */
@Composable
private fun UrlRow(
    state: ArcTunnelSettingsState,
    enrolling: Boolean,
    onRotate: () -> Unit,
    onEnroll: () -> Unit,
) {
    // Binding the value lets the Enrolled branch read its url through a smart cast.
    when (val currentUrl = state.url) {
        is ArcTunnelUrlState.Loading -> {
            Text(text = stringResource(R.string.remote_access_arc_tunnel_url_loading))
        }

        is ArcTunnelUrlState.Enrolled -> {
            // Read-only and disabled so the URL cannot be edited; the rotate icon is enabled only
            // while the section is enabled and no enrollment is running.
            OutlinedTextField(
                value = currentUrl.url,
                onValueChange = {},
                readOnly = true,
                enabled = false,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.remote_access_arc_tunnel_url_label)) },
                trailingIcon = {
                    IconButton(
                        onClick = onRotate,
                        enabled = state.enabled && !enrolling,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Refresh,
                            contentDescription =
                                stringResource(
                                    R.string.remote_access_arc_tunnel_url_refresh,
                                ),
                        )
                    }
                },
            )
        }

        is ArcTunnelUrlState.NotEnrolled -> {
            // During Enrolling or Failed nothing is shown here, and EnrollmentProgress shows the
            // spinner or the retry button instead.
            if (arcTunnelSetUpVisible(state)) {
                TextButton(onClick = onEnroll, enabled = state.enabled) {
                    Text(stringResource(R.string.remote_access_arc_tunnel_set_up))
                }
            }
        }
    }
}

/**
 * Shows nothing when idle, a spinner with a label while enrolling, and the failure message with a
 * retry button after a failure.
 */
@Composable
private fun EnrollmentProgress(
    enrollmentState: ArcTunnelEnrollmentState,
    enabled: Boolean,
    onRetry: () -> Unit,
) {
    when (enrollmentState) {
        is ArcTunnelEnrollmentState.Idle -> {}

        is ArcTunnelEnrollmentState.Enrolling -> {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The spinner is 16 dp with a 2 dp stroke so it sits on the same line as the
                // label.
                CircularProgressIndicator(
                    modifier = Modifier.size(PROGRESS_SIZE_DP.dp),
                    strokeWidth = 2.dp,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = stringResource(R.string.remote_access_arc_tunnel_enrolling),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        is ArcTunnelEnrollmentState.Failed -> {
            Column {
                // The failure message from the state is inserted into the formatted error string.
                Text(
                    text =
                        stringResource(
                            R.string.remote_access_arc_tunnel_enroll_failed,
                            enrollmentState.message,
                        ),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Retry follows the section's enabled flag, like the set-up button.
                TextButton(onClick = onRetry, enabled = enabled) {
                    Text(stringResource(R.string.remote_access_arc_tunnel_retry))
                }
            }
        }
    }
}

/**
 * Shared by the enroll and rotate prompts; both use the same continue and cancel button labels,
 * taken from the enroll-dialog strings.
 */
@Composable
private fun ConfirmDialog(
    titleRes: Int,
    bodyRes: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Back or an outside tap triggers the same onDismiss as the cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(titleRes)) },
        text = { Text(stringResource(bodyRes)) },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(stringResource(R.string.remote_access_arc_tunnel_enroll_dialog_continue))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.remote_access_arc_tunnel_enroll_dialog_cancel))
            }
        },
    )
}

/**
 * Spinner diameter in dp, used by EnrollmentProgress.
 */
private const val PROGRESS_SIZE_DP = 16

/**
 * All five conditions must hold. Example: requested, tunnel enabled, NotEnrolled, enrollment
 * Failed, section enabled gives true; the same state with Enrolling gives false, which hides the
 * dialog as soon as confirm starts enrollment.
 */
internal fun arcTunnelEnrollDialogVisible(
    state: ArcTunnelSettingsState,
): Boolean =
    state.enrollmentRequested &&
        state.tunnelEnabled &&
        state.url is ArcTunnelUrlState.NotEnrolled &&
        state.enrollmentState !is ArcTunnelEnrollmentState.Enrolling &&
        state.enabled

/**
 * Requires Idle enrollment, so after a failure the button hides even though the dialog predicate
 * still allows Failed; it ignores enabled, because UrlRow disables the button instead of hiding
 * it.
 */
internal fun arcTunnelSetUpVisible(state: ArcTunnelSettingsState): Boolean = state.url is ArcTunnelUrlState.NotEnrolled && state.tunnelEnabled && state.enrollmentState is ArcTunnelEnrollmentState.Idle
