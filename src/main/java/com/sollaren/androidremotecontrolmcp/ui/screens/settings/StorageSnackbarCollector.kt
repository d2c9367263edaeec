/*
 * Shows each emitted string as a snackbar; emit suspends until it is dismissed, so messages appear
 * one at a time.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class StorageSnackbarCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        snackbarHostState.showSnackbar(value)
    }
}
