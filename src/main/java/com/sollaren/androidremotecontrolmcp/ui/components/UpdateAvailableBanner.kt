/*
 * Draws a full-width, tappable banner announcing an available update, placed below the status bar.
 * The caller passes the version name, which fills both the visible text and a separate spoken
 * text, and the click handler, which the Surface runs on tap. Both icons are decorative, so screen
 * readers hear only the spoken text and the labeled click action.
 */
package com.sollaren.androidremotecontrolmcp.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.sollaren.androidremotecontrolmcp.R

/**
 * The caller's modifier comes first on the Surface, so fillMaxWidth and status bar padding are
 * chained after it.
 */
@Composable
fun UpdateAvailableBanner(
    versionName: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Resolved here, outside the semantics lambda, because stringResource is composable and cannot
    // be called inside it.
    val openLinkLabel = stringResource(R.string.a11y_action_open_link)
    Surface(
        onClick = onClick,
        modifier =
            modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .semantics {
                    // Announces the click action with a descriptive label for accessibility services
                    onClick(label = openLinkLabel, action = null)
                },
        color = MaterialTheme.colorScheme.primaryContainer,
        contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
    ) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.SystemUpdate,
                contentDescription = null,
            )
            Spacer(modifier = Modifier.width(12.dp))
            // Used as the Text's content description, so accessibility services read this wording
            // instead of the on-screen text.
            val spokenText = stringResource(R.string.update_banner_text_spoken, versionName)
            // weight(1f) gives the text all width left after both icons and the two 12 dp spacers,
            // keeping the trailing icon at the end edge.
            Text(
                text = stringResource(R.string.update_banner_text, versionName),
                modifier =
                    Modifier
                        .weight(1f)
                        .semantics { contentDescription = spokenText },
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(modifier = Modifier.width(12.dp))
            Icon(
                Icons.AutoMirrored.Filled.OpenInNew,
                contentDescription = null,
            )
        }
    }
}
