package com.sollaren.androidremotecontrolmcp.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics

/** Title for a top bar, marked as a heading for accessibility. */
@Composable
fun TopBarTitle(text: String) {
    // Heading semantics lets screen readers jump straight to the title.
    Text(
        text = text,
        modifier = Modifier.semantics { heading() },
    )
}

/** Back affordance. Renders an icon-only button. */
@Composable
fun TopBarBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // The auto-mirrored arrow flips to point right in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
}
