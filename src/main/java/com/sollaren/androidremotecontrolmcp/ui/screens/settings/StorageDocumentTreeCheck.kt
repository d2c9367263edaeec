/*
 * Records the view model's duplicate check for a tree URI in the dialog's state.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.MainViewModel

internal suspend fun checkDocumentTreeUri(
    viewModel: MainViewModel,
    uri: Uri,
    addDialogDuplicateError: MutableState<Boolean>,
    addDialogDuplicateChecking: MutableState<Boolean>,
) {
    addDialogDuplicateError.value = viewModel.isDuplicateTreeUri(uri)
    // Cleared only after the result is stored, so an exception from the check skips this line.
    addDialogDuplicateChecking.value = false
}
