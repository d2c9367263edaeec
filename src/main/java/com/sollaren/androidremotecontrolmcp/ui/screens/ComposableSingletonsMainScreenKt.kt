/*
 * Holds the main screen's composable lambdas that capture no state, stored as object fields so
 * each use gets the same instance. The status glyphs each pair an icon or spinner with a theme
 * colour: ok for connected, accent for connecting, warn for setup and error for failure. The
 * waiting-card content builds on a separate spinner field, wrapping it in StatusRing before the
 * string-resource title and subtitle. The empty-log text also reads a string resource, so it
 * follows the device locale.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.ui.theme.emagiAccent
import com.sollaren.androidremotecontrolmcp.ui.theme.emagiError
import com.sollaren.androidremotecontrolmcp.ui.theme.emagiInk2
import com.sollaren.androidremotecontrolmcp.ui.theme.emagiOk
import com.sollaren.androidremotecontrolmcp.ui.theme.emagiWarn

/** Capture-free composable lambdas used by the main screen, kept as shared instances. */
internal object `ComposableSingletons$MainScreenKt` {
  /**
   * Check icon at 44.dp tinted emagiOk; contentDescription is null, so accessibility services
   * announce nothing for it and the state must be given in text nearby.
   */
  internal val connectedGlyph: @Composable (() -> Unit) = {
    Icon(imageVector = Icons.Default.Check, contentDescription = null, modifier = Modifier.size(44.dp),
        tint = emagiOk)
  }

  /**
   * Spinner drawn at 42.dp with a 3.dp stroke rather than 44.dp, so its outer edge stays close to
   * the icons' size.
   */
  internal val connectingGlyph: @Composable (() -> Unit) = {
    CircularProgressIndicator(modifier = Modifier.size(42.dp), color = emagiAccent, strokeWidth
        = 3.dp)
  }

  /**
   * PriorityHigh icon in emagiWarn, sized and unlabelled like the other icon glyphs.
   */
  internal val needsSetupGlyph: @Composable (() -> Unit) = {
    Icon(imageVector = Icons.Default.PriorityHigh, contentDescription = null, modifier =
        Modifier.size(44.dp), tint = emagiWarn)
  }

  /**
   * Close icon in emagiError at 44.dp, with no content description.
   */
  internal val errorGlyph: @Composable (() -> Unit) = {
    Icon(imageVector = Icons.Default.Close, contentDescription = null, modifier = Modifier.size(44.dp),
        tint = emagiError)
  }

  /**
   * Same spinner as connectingGlyph but a separate instance; in this file only the waiting card
   * uses it.
   */
  internal val waitingSpinner: @Composable (() -> Unit) = {
    CircularProgressIndicator(modifier = Modifier.size(42.dp), color = emagiAccent, strokeWidth
        = 3.dp)
  }

  // Waiting card: spinning status ring, then title and subtitle.
  internal val waitingContent: @Composable (ColumnScope.() -> Unit) = {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
      // The ring draws in emagiAccent around the 42.dp spinner from waitingSpinner, matching
      // the spinner's own colour.
      StatusRing(emagiAccent, waitingSpinner)
    }
    Spacer(modifier = Modifier.height(16.dp))
    CenterTitle(stringResource(R.string.share_waiting_title))
    CenterSub(stringResource(R.string.share_waiting_sub))
  }

  /**
   * The ColumnScope receiver means it can only be invoked from inside a Column-style layout.
   */
  internal val emptyLogContent: @Composable (ColumnScope.() -> Unit) = {
    Text(text = stringResource(R.string.log_empty), color = emagiInk2, fontSize = 15.sp)
  }
}
