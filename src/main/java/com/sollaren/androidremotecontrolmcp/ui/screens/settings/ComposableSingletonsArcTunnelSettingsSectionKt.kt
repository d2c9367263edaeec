/*
 * Holds prebuilt composable lambdas that render localized button captions, a label, an error
 * message and a refresh icon, each resolving its string resource when composed. Each lambda is
 * created once as a field of this singleton, so every caller that passes one gets the same
 * instance on each recomposition.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.sollaren.androidremotecontrolmcp.R

/** Lambda cache singletons for Arc tunnel settings section composables. */
internal object ComposableSingletonsArcTunnelSettingsSectionKt {
    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so these four lambdas
     * can be passed directly as button content.
     */
    internal val setUpButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.remote_access_arc_tunnel_set_up),
        )
    }

    internal val retryButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.remote_access_arc_tunnel_retry),
        )
    }

    internal val enrollDialogContinueText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.remote_access_arc_tunnel_enroll_dialog_continue),
        )
    }

    internal val enrollDialogCancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.remote_access_arc_tunnel_enroll_dialog_cancel),
        )
    }

    /**
     * Receiver-less lambdas fit slots typed as plain composable functions rather than button
     * content.
     */
    internal val baseAddressErrorText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.remote_access_arc_tunnel_base_address_error),
        )
    }

    internal val urlLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.remote_access_arc_tunnel_url_label),
        )
    }

    /**
     * A localized content description lets accessibility services announce the refresh action.
     */
    internal val urlRefreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(R.string.remote_access_arc_tunnel_url_refresh),
        )
    }
}
