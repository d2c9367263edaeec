/*
 * Shared building blocks of the settings sub-pages: the page frame, rows for switches and for
 * single choices, and section headers. The rows put the click handling on the whole ListItem and
 * pass null handlers to the Switch and RadioButton. Each row is therefore one touch target and one
 * accessibility node with its role, and the control only draws the state it is given.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.sollaren.androidremotecontrolmcp.ui.components.TopBarBackButton
import com.sollaren.androidremotecontrolmcp.ui.components.TopBarTitle

/** A settings sub-page: the titled bar with its back button over a scrolling column. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SettingsPage(
    title: String,
    onBack: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        TopAppBar(title = { TopBarTitle(title) }, navigationIcon = { TopBarBackButton(onBack) })
        // weight(1f) gives the scrolling column the height left under the bar, so the bar stays
        // fixed while the content scrolls; the padding comes after verticalScroll, so it moves
        // with the content.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp), content = content)
    }
}

/** A row that toggles as a whole, announced as one switch. */
@Composable
internal fun SwitchRow(
    label: String,
    checked: Boolean,
    onChange: (Boolean) -> Unit,
    description: String? = null,
    enabled: Boolean = true,
) {
    // enabled goes to both the Switch and toggleable, so a disabled row neither looks active nor
    // reacts to taps.
    ListItem(
        headlineContent = { Text(label) },
        supportingContent = description?.let { { Text(it) } },
        trailingContent = { Switch(checked = checked, onCheckedChange = null, enabled = enabled) },
        modifier = Modifier.toggleable(checked, enabled, Role.Switch, onValueChange = onChange),
    )
}

/** One choice of a group, announced as a radio button. */
@Composable
internal fun ChoiceRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    description: String? = null,
) {
    // The row stays clickable while selected, so callers get onClick again for the current choice.
    ListItem(
        headlineContent = { Text(label) },
        supportingContent = description?.let { { Text(it) } },
        leadingContent = { RadioButton(selected = selected, onClick = null) },
        modifier = Modifier.selectable(selected, role = Role.RadioButton, onClick = onClick),
    )
}

@Composable
internal fun SectionHeader(text: String) {
    // The top padding is larger than the bottom, which groups the header with the rows below it.
    Text(text, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(top = 16.dp, bottom = 4.dp))
}
