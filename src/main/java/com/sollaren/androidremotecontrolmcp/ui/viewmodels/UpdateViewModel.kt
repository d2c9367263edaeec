package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollaren.androidremotecontrolmcp.data.model.AvailableUpdate
import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository
import com.sollaren.androidremotecontrolmcp.services.update.AppVersionProvider
import com.sollaren.androidremotecontrolmcp.services.update.UpdateCheckCoordinator
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Drives the update section of the About screen: the auto-check switch and a check the user
 * starts, run through the same [UpdateCheckCoordinator] as the periodic check, so a found update
 * is stored for the banner and notified at most once.
 */
class UpdateViewModel
    @Inject
    constructor(
        private val settingsRepository: SettingsRepository,
        private val coordinator: UpdateCheckCoordinator,
        private val versionProvider: AppVersionProvider,
    ) : ViewModel() {
        val autoCheckEnabled: StateFlow<Boolean> =
            settingsRepository.autoUpdateCheckEnabled.stateIn(viewModelScope, SharingStarted.Eagerly, true)

        /** The update the last check stored, shown as the banner until a check finds none. */
        val availableUpdate: StateFlow<AvailableUpdate?> =
            settingsRepository.availableUpdate.stateIn(viewModelScope, SharingStarted.Eagerly, null)

        private val mutableCheckState = MutableStateFlow<UpdateCheckUiState>(UpdateCheckUiState.Idle)
        val checkState: StateFlow<UpdateCheckUiState> = mutableCheckState.asStateFlow()

        fun checkForUpdates() {
            viewModelScope.launch {
                mutableCheckState.value = UpdateCheckUiState.Checking
                mutableCheckState.value =
                    when (val result = coordinator.check()) {
                        is UpdateCheckCoordinator.Result.Found -> UpdateCheckUiState.UpdateFound(result.update)
                        // A development build has no release of its own to be up to date with, so
                        // "up to date" would mislead; a newer release is still reported above.
                        UpdateCheckCoordinator.Result.UpToDate ->
                            if (versionProvider.versionName.contains("-dev")) UpdateCheckUiState.DevBuild else UpdateCheckUiState.UpToDate
                        UpdateCheckCoordinator.Result.Failed -> UpdateCheckUiState.Failed
                    }
            }
        }

        /** The app follows the setting to schedule or cancel the periodic check. */
        fun setAutoCheckEnabled(enabled: Boolean) {
            viewModelScope.launch { settingsRepository.setAutoUpdateCheckEnabled(enabled) }
        }
    }
