/*
 * Lets the user choose how the event channel filters notifications by app and, for the blacklist
 * and whitelist modes, which packages are on the list. The screen reads the channel config and the
 * installed apps from the view model as lifecycle-aware state. It asks the view model once, on
 * entry, to load the apps, and sends every choice back through the view model. It never edits the
 * config itself, so each radio button and checkbox redraws from the next config the flow emits.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.data.model.EventChannelConfig.FilterMode
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.ChannelViewModel

/** Which apps' notifications reach the event channel: all, all but the checked, or only the checked. */
@Composable
fun NotificationFilterScreen(
    onBack: () -> Unit,
    viewModel: ChannelViewModel = hiltViewModel(),
) {
    val config by viewModel.eventChannelConfig.collectAsStateWithLifecycle()
    val apps by viewModel.installedApps.collectAsStateWithLifecycle()
    // The search text is saved, so it survives rotation and process recreation, while the app list
    // is supplied again by the view model.
    var search by rememberSaveable { mutableStateOf("") }
    // Icons are requested in pixels for a 40 dp slot, so the bitmap matches the Image size below;
    // at density 2.75, 40 dp gives 110.0, which rounds to 110 px.
    val iconPx = with(LocalDensity.current) { 40.dp.roundToPx() }
    // Keyed on Unit, so the load runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadInstalledApps() }
    val filter = config.notifications
    SettingsPage(stringResource(R.string.notification_filter_title), onBack) {
        listOf(
            FilterMode.ALL to R.string.notification_filter_mode_all,
            FilterMode.BLACKLIST to R.string.notification_filter_mode_blacklist,
            FilterMode.WHITELIST to R.string.notification_filter_mode_whitelist,
        ).forEach { (mode, label) ->
            ChoiceRow(stringResource(label), filter.filterMode == mode, { viewModel.updateNotificationFilterMode(mode) })
        }
        // In ALL mode the count, search field and app rows are not shown; this screen does not
        // touch the stored packages when the mode changes.
        if (filter.filterMode != FilterMode.ALL) {
            // The count is passed twice: once to pick the plural form, once as the number
            // formatted into the text.
            Text(pluralStringResource(R.plurals.notification_filter_selected_count, filter.packages.size, filter.packages.size))
            OutlinedTextField(search, { search = it }, label = { Text(stringResource(R.string.notification_filter_search_label)) }, singleLine = true)
            // A blank query shows every app; otherwise an app matches if the query occurs,
            // ignoring case, in its label or its package name, so "MAIL" matches a package
            // "com.example.mail".
            apps.filter { search.isBlank() || it.label.contains(search, true) || it.packageName.contains(search, true) }.forEach { app ->
                ListItem(
                    headlineContent = { Text(app.label) },
                    supportingContent = { Text(app.packageName) },
                    leadingContent = {
                        viewModel.appIcon(app.packageName, iconPx)?.let { Image(it.asImageBitmap(), null, Modifier.size(40.dp)) }
                    },
                    trailingContent = {
                        Checkbox(app.packageName in filter.packages, { viewModel.toggleFilterPackage(app.packageName) })
                    },
                )
            }
        }
    }
}
