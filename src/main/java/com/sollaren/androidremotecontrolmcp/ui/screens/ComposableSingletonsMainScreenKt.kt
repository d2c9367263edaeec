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
   * contentDescription is null, so screen readers skip these icons and any text must carry the
   * meaning.
   */
  internal val `lambda$1603785131`: @Composable (() -> Unit) = {
    Icon(imageVector = Icons.Default.Check, contentDescription = null, modifier = Modifier.size(44.dp),
        tint = emagiOk)
  }

  /**
   * The spinner is 42.dp with a 3.dp stroke, against 44.dp for the icons.
   */
  internal val `lambda$-649182814`: @Composable (() -> Unit) = {
    CircularProgressIndicator(modifier = Modifier.size(42.dp), color = emagiAccent, strokeWidth
        = 3.dp)
  }

  /**
   * Warning variant uses emagiWarn at the same 44.dp size.
   */
  internal val `lambda$316380003`: @Composable (() -> Unit) = {
    Icon(imageVector = Icons.Default.PriorityHigh, contentDescription = null, modifier =
        Modifier.size(44.dp), tint = emagiWarn)
  }

  /**
   * Error variant uses emagiError at the same 44.dp size.
   */
  internal val `lambda$1281942820`: @Composable (() -> Unit) = {
    Icon(imageVector = Icons.Default.Close, contentDescription = null, modifier = Modifier.size(44.dp),
        tint = emagiError)
  }

  /**
   * Same spinner as lambda$-649182814 but a separate instance; in this file only the waiting card
   * uses it.
   */
  internal val `lambda$1437750734`: @Composable (() -> Unit) = {
    CircularProgressIndicator(modifier = Modifier.size(42.dp), color = emagiAccent, strokeWidth
        = 3.dp)
  }

  // Waiting card: spinning status ring, then title and subtitle.
  internal val `lambda$386837348`: @Composable (ColumnScope.() -> Unit) = {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
      // The ring draws in emagiAccent around the 42.dp spinner from lambda$1437750734, matching
      // the spinner's own colour.
      StatusRing(emagiAccent, `lambda$1437750734`)
    }
    Spacer(modifier = Modifier.height(16.dp))
    CenterTitle(stringResource(R.string.share_waiting_title))
    CenterSub(stringResource(R.string.share_waiting_sub))
  }

  /**
   * Placeholder shown in place of log entries.
   */
  internal val `lambda$1157126463`: @Composable (ColumnScope.() -> Unit) = {
    Text(text = stringResource(R.string.log_empty), color = emagiInk2, fontSize = 15.sp)
  }
}
