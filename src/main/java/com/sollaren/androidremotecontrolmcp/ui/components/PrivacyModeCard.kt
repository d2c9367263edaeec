/*
 * Shows a privacy-mode callout with two text buttons, setup and dismiss, whose clicks go straight
 * to the caller's callbacks, so the card keeps no state of its own.
 */
package com.sollaren.androidremotecontrolmcp.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.sollaren.androidremotecontrolmcp.R

/** Discovery callout for enabling privacy mode. */
@Composable
fun PrivacyModeCard(
    onSetupClick: () -> Unit,
    onDismissClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is passed to CalloutCard unchanged, so the parent decides size and
    // placement; the setup button is declared before dismiss in the actions.
    CalloutCard(
        icon = Icons.Default.Lightbulb,
        title = stringResource(R.string.privacy_card_title),
        modifier = modifier,
        actions = {
            TextButton(onClick = onSetupClick) { Text(stringResource(R.string.privacy_card_action)) }
            TextButton(onClick = onDismissClick) { Text(stringResource(R.string.privacy_card_dismiss)) }
        },
    )
}
