package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.ui.components.TopBarTitle

/**
 * As a top-level val, each lambda is a single instance shared by every caller instead of a new one
 * per recomposition. stringResource resolves at composition time, so the text follows the current
 * locale and configuration.
 */
private val addDialogTitle: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_title))
}

@Suppress("UnusedPrivateMember")
private val editDialogTitle: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_edit_dialog_title))
}

private val addDialogDescriptionLabel: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_description_label))
}

@Suppress("UnusedPrivateMember")
private val editDialogDescriptionLabel: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_description_label))
}

private val addDialogDescriptionHint: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_description_hint))
}

/**
 * The RowScope receiver matches the content slot of Material3 buttons, so these lambdas can be
 * passed directly as a button's content.
 */
private val addDialogBrowseButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_browse))
}

private val addDialogCancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_cancel))
}

private val addDialogAddButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_add))
}

@Suppress("UnusedPrivateMember")
private val editDialogCancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_location_add_dialog_cancel))
}

@Suppress("UnusedPrivateMember")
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
 * The error color marks confirming as the destructive choice in the delete dialog.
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

private val addLocationButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // The description is null because the text beside the icon already labels the button, so
    // accessibility services read the label only once.
    Icon(
        imageVector = Icons.Default.Add,
        contentDescription = null,
    )
    // The 8dp gap separates the icon from the label text.
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = stringResource(R.string.storage_location_add_button))
}

@Suppress("UnusedPrivateMember")
private val fileSizeLimitLabel: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.storage_file_size_limit_label))
}
