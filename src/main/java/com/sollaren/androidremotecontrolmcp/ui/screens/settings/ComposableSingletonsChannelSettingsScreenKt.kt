/*
 * Supplies fixed composable lambdas for the channel settings screen: the top bar title, the field
 * labels, the copy and generate icons, the auto-start texts, the event sources heading and two
 * source icons. Each lambda is a val on a singleton object, so it is built once and the same
 * instance is handed to every caller. Text is resolved through stringResource when the lambda
 * runs, so it follows the current configuration rather than being fixed when the object is
 * created. The copy and generate icons carry content descriptions; the notifications and WiFi
 * icons pass null, so accessibility services treat them as decorative. The section heading uses a
 * LazyItemScope receiver, so it can be passed directly as a lazy list item, with 16 dp start and
 * top padding, 8 dp bottom and none at the end.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.ui.components.TopBarTitle

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsChannelSettingsScreenKt {
    // --- Content lambdas ---
    // Top bar title lambda
    internal val channelTitleLambda: @Composable () -> Unit = {
        TopBarTitle(stringResource(R.string.event_channel_name))
    }

    // Endpoint URL label lambda
    internal val channelEndpointUrlLabelLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.channel_endpoint_url_label))
    }

    // Auth token label lambda
    internal val channelAuthTokenLabelLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.channel_auth_token_label))
    }

    // Auth token copy icon lambda
    internal val channelAuthTokenCopyIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = stringResource(R.string.channel_auth_token_copy),
        )
    }

    // Auth token generate icon lambda
    internal val channelAuthTokenGenerateIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(R.string.channel_auth_token_generate),
        )
    }

    // Auto-start label lambda
    internal val channelAutoStartLabelLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.channel_auto_start_label))
    }

    // Auto-start description lambda
    internal val channelAutoStartDescriptionLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.channel_auto_start_description))
    }

    // Event sources section heading lambda
    internal val channelEventSourcesSectionLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            text =
                stringResource(
                    R.string.channel_event_sources_section,
                ),
            modifier =
                Modifier.padding(
                    start = 16.dp,
                    top = 16.dp,
                    end = 0.dp,
                    bottom = 8.dp,
                ),
        )
    }

    // Notifications icon lambda
    internal val channelNotificationsIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Notifications,
            contentDescription = null,
        )
    }

    // WiFi icon lambda
    internal val channelWifiIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Wifi,
            contentDescription = null,
        )
    }
}
