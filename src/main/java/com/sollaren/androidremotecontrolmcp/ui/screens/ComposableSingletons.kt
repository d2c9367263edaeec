/*
 * Holds ready-made composable lambdas that each show one string resource, either through
 * TopBarTitle or as plain Text, so screens can pass them as title, body or button content without
 * building a new lambda on each composition. None of them captures state, so one instance serves
 * every use. The text is looked up with stringResource when the lambda runs, so it follows the
 * current locale.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.ui.components.TopBarTitle

internal object ComposableSingletons {

    internal val tabServerTitle: @Composable () -> Unit = @Composable {
        TopBarTitle(stringResource(R.string.tab_server))
    }

    /**
     * With no receiver, this and the body lambda fit slots typed () -> Unit.
     */
    internal val channelDialogTitle: @Composable () -> Unit = @Composable {
        Text(stringResource(R.string.channel_not_configured_dialog_title))
    }

    internal val channelDialogBody: @Composable () -> Unit = @Composable {
        Text(stringResource(R.string.channel_not_configured_dialog_body))
    }

    /**
     * The RowScope receiver matches the content parameter of Material 3 buttons, so these lambdas
     * can be passed straight in as button content.
     */
    internal val channelDialogOkButton: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.channel_not_configured_dialog_ok))
    }

    internal val arcTunnelSuggestion: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.server_network_access_suggestion_arc_tunnel))
    }

    internal val wifiSuggestion: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.server_network_access_suggestion_wifi))
    }

    internal val otherTunnelsSuggestion: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.server_network_access_suggestion_other_tunnels))
    }

    internal val changeNameAlertAction: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.server_arc_tunnel_ct_alert_change_name))
    }

    internal val dismissAlertAction: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.server_arc_tunnel_ct_alert_dismiss))
    }

    internal val pendingApprovalsAction: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.server_pending_approvals_action))
    }

    internal val permissionWarningAction: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.permission_warning_action))
    }
}
