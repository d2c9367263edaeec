package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import com.sollaren.androidremotecontrolmcp.data.model.AvailableUpdate

/**
 * UI state of the update check.
 */
sealed interface UpdateCheckUiState {
    /**
     * Initial state, before any check has run.
     */
    data object Idle : UpdateCheckUiState

    /**
     * The check is currently in flight.
     */
    data object Checking : UpdateCheckUiState

    /**
     * An update was found; carries the [AvailableUpdate].
     */
    data class UpdateFound(
        val update: AvailableUpdate,
    ) : UpdateCheckUiState

    /**
     * No update available.
     */
    data object UpToDate : UpdateCheckUiState

    /**
     * The check failed.
     */
    data object Failed : UpdateCheckUiState

    /**
     * The running build is a development build.
     */
    data object DevBuild : UpdateCheckUiState
}
