/*
 * Lists the OAuth clients the view model exposes and lets the user revoke one through a
 * confirmation dialog. The client picked by a delete button is held in local state, and the dialog
 * is shown while that state is non-null. Confirming calls the view model's revoke with that
 * client's id and then clears the state; dismissing or cancelling only clears it.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import android.text.format.DateUtils
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.mcp.oauth.OAuthClient
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.OAuthClientsViewModel

/** The OAuth clients registered with the server; revoking one asks first. */
@Composable
fun OAuthClientsScreen(
    onBack: () -> Unit,
    viewModel: OAuthClientsViewModel = hiltViewModel(),
) {
    val clients by viewModel.clients.collectAsStateWithLifecycle()
    // Held with remember, not rememberSaveable, so a pending revoke dialog is dropped if the
    // activity is recreated.
    var revoking by remember { mutableStateOf<OAuthClient?>(null) }
    // Resolved once here, so the list and the dialog fall back to the same label when a client has
    // no name.
    val unknown = stringResource(R.string.oauth_clients_unknown_client)
    SettingsPage(stringResource(R.string.oauth_clients_title), onBack) {
        // The empty message appears only when there are no clients; the loop below then adds no
        // rows.
        if (clients.isEmpty()) Text(stringResource(R.string.oauth_clients_empty))
        clients.forEach { client ->
            val name = client.clientName ?: unknown
            // The time is measured relative to now, so a client created two hours ago reads as
            // something like "2 hours ago".
            val created = stringResource(R.string.oauth_clients_created, DateUtils.getRelativeTimeSpanString(client.createdAtMs))
            // A client that was never used has a null time, so listOfNotNull below leaves only the
            // creation line.
            val lastUsed = client.lastUsedAtMs?.let { stringResource(R.string.oauth_clients_last_used, DateUtils.getRelativeTimeSpanString(it)) }
            ListItem(
                headlineContent = { Text(name) },
                supportingContent = { Text(listOfNotNull(created, lastUsed).joinToString("\n")) },
                trailingContent = {
                    IconButton(onClick = { revoking = client }) {
                        // The content description names the client, so screen readers can tell
                        // apart the delete buttons of different rows.
                        Icon(Icons.Default.Delete, stringResource(R.string.oauth_clients_revoke_named, name))
                    }
                },
            )
        }
    }
    // The dialog captures the pending client, so the id revoked is the one whose button was
    // pressed, even if the list changes while the dialog is open.
    revoking?.let { client ->
        AlertDialog(
            onDismissRequest = { revoking = null },
            title = { Text(stringResource(R.string.oauth_clients_revoke_dialog_title)) },
            text = { Text(stringResource(R.string.oauth_clients_revoke_dialog_body, client.clientName ?: unknown)) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.revoke(client.clientId)
                    revoking = null
                }) { Text(stringResource(R.string.oauth_clients_revoke_confirm)) }
            },
            dismissButton = { TextButton(onClick = { revoking = null }) { Text(stringResource(R.string.oauth_clients_revoke_cancel)) } },
        )
    }
}
