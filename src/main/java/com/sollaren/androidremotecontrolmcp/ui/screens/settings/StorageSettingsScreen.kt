/*
 * Renders the storage settings page and sends every change to MainViewModel. The screen collects
 * the view model's flows as lifecycle-aware state and shows built-in folders (no tree URI) and
 * user-added document trees in separate sections. Each field and switch passes its new value
 * straight to a view-model update method. Three local values (adding, editing and removing) decide
 * which of the add, rename or delete dialogs sits over the scaffold. Adding a tree goes through
 * the system folder picker, then an asynchronous duplicate check whose flags gate the Add button.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sollaren.androidremotecontrolmcp.services.storage.StorageLocation
import com.sollaren.androidremotecontrolmcp.ui.components.TopBarBackButton
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.MainViewModel
import kotlinx.coroutines.launch

import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.ui.components.TopBarTitle

/**
 * Top-level composable lambdas for titles, labels and button contents. Each val is created once
 * when the file loads, so the same lambda object is passed to the Material components on every
 * recomposition. Each one reads its string resource only when it runs inside composition.
 */
private val addDialogTitle: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_title))
}

private val editDialogTitle: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_edit_dialog_title))
}

private val addDialogDescriptionLabel: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_description_label))
}

private val editDialogDescriptionLabel: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_description_label))
}

private val addDialogDescriptionHint: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_description_hint))
}

private val addDialogBrowseButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_browse))
}

private val addDialogCancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_cancel))
}

private val addDialogAddButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_add))
}

private val editDialogCancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_cancel))
}

private val editDialogSaveButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_edit_dialog_save))
}

private val deleteDialogTitle: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_delete_dialog_title))
}

private val deleteDialogCancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_delete_dialog_cancel))
}

/**
 * The error colour sets the destructive confirm action apart from Cancel.
 */
private val deleteDialogConfirmButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(
        text = stringResource(R.string.storage_location_delete_dialog_confirm),
        color = MaterialTheme.colorScheme.error,
    )
}

private val downloadTimeoutLabel: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_download_timeout_label))
}

private val topBarTitle: @Composable () -> Unit = @Composable {
    TopBarTitle(stringResource(R.string.settings_storage_title))
}

/**
 * The icon has no content description; the Text beside it labels the button for accessibility.
 */
private val addLocationButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
        imageVector = Icons.Default.Add,
        contentDescription = null,
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = stringResource(R.string.storage_location_add_button))
}

private val fileSizeLimitLabel: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_file_size_limit_label))
}

/**
 * Storage: the built-in folders (reachable with all-files access) and the document trees the user
 * added, each with its write and delete switches; the file size limit, the download timeout and the
 * download security switches. Re-read on resume, as access can change in the system's settings.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StorageSettingsScreen(
    onBack: () -> Unit,
    viewModel: MainViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and picks
    // up the current value on return. The text fields therefore show the view model's input flows,
    // not local state: typed text goes out through the update methods and comes back through these
    // values.
    val config by viewModel.serverConfig.collectAsStateWithLifecycle()
    val locations by viewModel.storageLocations.collectAsStateWithLifecycle()
    val fileSizeLimit by viewModel.fileSizeLimitInput.collectAsStateWithLifecycle()
    val fileSizeLimitError by viewModel.fileSizeLimitError.collectAsStateWithLifecycle()
    val downloadTimeout by viewModel.downloadTimeoutInput.collectAsStateWithLifecycle()
    val downloadTimeoutError by viewModel.downloadTimeoutError.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on viewModel, the collection starts once and is cancelled when the screen leaves
    // composition. It restarts only if a different view model instance arrives.
    // StorageSnackbarCollector is handed every emitted message together with the host state.
    LaunchedEffect(viewModel) { viewModel.storageMessages.collect(StorageSnackbarCollector(snackbarHostState)) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a fresh observer. The value built by
    // LifecycleObserverDisposable is this effect's dispose result, run when the owner changes or
    // the screen leaves composition. Coming back from the all-files settings page also resumes the
    // screen, so the built-in section updates.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshStorageLocations() }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    // adding is a plain flag, while editing and removing hold the location their dialog acts on;
    // null means that dialog is closed.
    var adding by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<StorageLocation?>(null) }
    var removing by remember { mutableStateOf<StorageLocation?>(null) }
    // One full-width modifier is shared by all text fields, including those inside the dialogs.
    val field = Modifier.fillMaxWidth()
    Scaffold(
        topBar = { TopAppBar(title = topBarTitle, navigationIcon = { TopBarBackButton(onBack) }) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            SectionHeader(stringResource(R.string.storage_builtin_locations_title))
            Text(stringResource(R.string.storage_builtin_locations_description))
            // Built-in folders are the entries without a tree URI. When every one of them is
            // accessible, the granted note replaces the grant button. Kotlin's all returns true on
            // an empty list, so with no built-in entries the note is shown as well.
            val builtin = locations.filter { it.treeUri == null }
            if (builtin.all { it.accessible }) {
                Text(stringResource(R.string.storage_builtin_all_files_granted))
            } else {
                // The package URI points the system page at this app's own entry.
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when LocalContext is not an
                // Activity.
                TextButton(onClick = {
                    val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:${context.packageName}"))
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }) { Text(stringResource(R.string.storage_builtin_grant_all_files)) }
            }
            // Null callbacks hide the edit and delete icons, so built-in folders expose only their
            // write and delete switches.
            builtin.forEach { LocationRow(it, viewModel, null, null) }
            SectionHeader(stringResource(R.string.storage_user_locations_title))
            Text(stringResource(R.string.storage_locations_description))
            val trees = locations.filter { it.treeUri != null }
            if (trees.isEmpty()) Text(stringResource(R.string.storage_location_no_locations))
            // The inner lambdas take no parameter, so it refers to the forEach element. Each click
            // stores that row's location, and the matching dialog below opens on the next
            // recomposition.
            trees.forEach { LocationRow(it, viewModel, { editing = it }, { removing = it }) }
            Button(onClick = { adding = true }, content = addLocationButtonContent)
            // Every keystroke passes the raw text to updateFileSizeLimit. A non-null error only
            // turns on error styling and shows one fixed message; the error value's own content is
            // not displayed. The Number keyboard is a hint and does not stop other characters from
            // being pasted.
            OutlinedTextField(
                fileSizeLimit, viewModel::updateFileSizeLimit, field, singleLine = true, label = fileSizeLimitLabel,
                isError = fileSizeLimitError != null, supportingText = fileSizeLimitError?.let { { Text(stringResource(R.string.storage_file_size_limit_error)) } },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            // Same pattern as the size limit, driven by the download timeout input and error
            // flows.
            OutlinedTextField(
                downloadTimeout, viewModel::updateDownloadTimeout, field, singleLine = true, label = downloadTimeoutLabel,
                isError = downloadTimeoutError != null, supportingText = downloadTimeoutError?.let { { Text(stringResource(R.string.storage_download_timeout_error)) } },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            // These switches read their state from serverConfig, so a toggle shows only after the
            // view model publishes the updated config.
            SwitchRow(stringResource(R.string.storage_allow_http_downloads_label), config.allowHttpDownloads, viewModel::updateAllowHttpDownloads, stringResource(R.string.storage_allow_http_downloads_description))
            SwitchRow(stringResource(R.string.storage_allow_unverified_https_label), config.allowUnverifiedHttpsCerts, viewModel::updateAllowUnverifiedHttpsCerts, stringResource(R.string.storage_allow_unverified_https_description))
            SwitchRow(stringResource(R.string.storage_block_local_network_downloads_label), config.blockLocalNetworkDownloads, viewModel::updateBlockLocalNetworkDownloads, stringResource(R.string.storage_block_local_network_downloads_description))
        }
    }
    // State remembered inside this branch is dropped when adding turns false. Each reopening
    // therefore starts with no folder, an empty description and both flags cleared.
    if (adding) {
        var treeUri by remember { mutableStateOf<Uri?>(null) }
        var description by remember { mutableStateOf("") }
        // Held as MutableState objects rather than delegated vars, so the same objects can be
        // passed to checkDocumentTreeUri along with the URI.
        val duplicate = remember { mutableStateOf(false) }
        val checking = remember { mutableStateOf(false) }
        val picker =
            rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
                uri ?: return@rememberLauncherForActivityResult
                treeUri = uri
                // checking is raised before the launch, so Add is disabled from the next frame.
                // Picking another folder starts a new check that shares the same two flags.
                checking.value = true
                // scope belongs to StorageSettingsScreen, so this check is cancelled when the
                // whole screen leaves composition, not when only the dialog closes.
                scope.launch { checkDocumentTreeUri(viewModel, uri, duplicate, checking) }
            }
        AlertDialog(
            onDismissRequest = { adding = false },
            title = addDialogTitle,
            text = {
                Column {
                    // Passing null launches the tree picker without suggesting a starting folder.
                    TextButton(onClick = { picker.launch(null) }, content = addDialogBrowseButtonContent)
                    // The selected tree is shown as its raw URI string.
                    Text(treeUri?.let { stringResource(R.string.storage_location_add_dialog_selected, it.toString()) } ?: stringResource(R.string.storage_location_add_dialog_no_selection))
                    if (duplicate.value) Text(stringResource(R.string.storage_location_add_dialog_duplicate), color = MaterialTheme.colorScheme.error)
                    OutlinedTextField(description, { description = it }, field, label = addDialogDescriptionLabel, placeholder = addDialogDescriptionHint)
                }
            },
            // A folder that is picked, not yet stored, and described: anything else is refused.
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.addStorageLocation(treeUri!!, description)
                        adding = false
                    },
                    enabled = treeUri != null && !checking.value && !duplicate.value && description.isNotBlank(),
                    content = addDialogAddButtonContent,
                )
            },
            dismissButton = { TextButton(onClick = { adding = false }, content = addDialogCancelButtonContent) },
        )
    }
    // remember keyed on location.id reseeds the text from the stored description whenever a
    // different location is opened. Save is enabled only for non-blank text, which is sent exactly
    // as typed, surrounding spaces included.
    editing?.let { location ->
        var description by remember(location.id) { mutableStateOf(location.description) }
        AlertDialog(
            onDismissRequest = { editing = null },
            title = editDialogTitle,
            text = { OutlinedTextField(description, { description = it }, field, label = editDialogDescriptionLabel) },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.updateLocationDescription(location.id, description)
                        editing = null
                    },
                    enabled = description.isNotBlank(),
                    content = editDialogSaveButtonContent,
                )
            },
            dismissButton = { TextButton(onClick = { editing = null }, content = editDialogCancelButtonContent) },
        )
    }
    // Removal happens only from the confirm button. The message uses the raw description, not
    // LocationRow's fallback name.
    removing?.let { location ->
        AlertDialog(
            onDismissRequest = { removing = null },
            title = deleteDialogTitle,
            text = { Text(stringResource(R.string.storage_location_delete_dialog_message, location.description)) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.removeStorageLocation(location.id)
                    removing = null
                }, content = deleteDialogConfirmButtonContent)
            },
            dismissButton = { TextButton(onClick = { removing = null }, content = deleteDialogCancelButtonContent) },
        )
    }
}

/** A location with its write and delete switches; a stored tree can also be renamed and removed. */
@Composable
private fun LocationRow(
    location: StorageLocation,
    viewModel: MainViewModel,
    onEdit: (() -> Unit)?,
    onRemove: (() -> Unit)?,
) {
    // A blank description falls back to a generic name. That name also goes into both icon
    // descriptions, so each icon is announced together with its location.
    val name = location.description.ifBlank { stringResource(R.string.storage_location_unknown_name) }
    Column(Modifier.padding(vertical = 8.dp)) {
        Row {
            // weight(1f) takes the remaining width, which pushes the edit and delete icons to the
            // end of the row.
            Text(name, Modifier.weight(1f).padding(top = 12.dp), style = MaterialTheme.typography.titleSmall)
            onEdit?.let { IconButton(onClick = it) { Icon(Icons.Default.Edit, stringResource(R.string.storage_location_edit_description_of, name)) } }
            onRemove?.let { IconButton(onClick = it) { Icon(Icons.Default.Delete, stringResource(R.string.storage_location_remove_named, name)) } }
        }
        // Only tree locations have a URI, which is formatted into the path label.
        location.treeUri?.let { Text(stringResource(R.string.storage_location_path_label, it), style = MaterialTheme.typography.bodySmall) }
        // Each toggle sends the location id and new value to the view model. The switch moves only
        // when storageLocations emits the updated location.
        SwitchRow(stringResource(R.string.storage_location_allow_write_label), location.allowWrite, { viewModel.updateLocationAllowWrite(location.id, it) })
        SwitchRow(stringResource(R.string.storage_location_allow_delete_label), location.allowDelete, { viewModel.updateLocationAllowDelete(location.id, it) })
    }
}
