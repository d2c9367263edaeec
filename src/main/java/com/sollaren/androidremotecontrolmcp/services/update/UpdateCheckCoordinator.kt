package com.sollaren.androidremotecontrolmcp.services.update

import com.sollaren.androidremotecontrolmcp.BuildConfig
import com.sollaren.androidremotecontrolmcp.data.model.AvailableUpdate
import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Runs an update check for both callers, the periodic [UpdateCheckWorker] and the About screen's
 * view model: it keeps the stored [AvailableUpdate] (which drives the banner) in step with the
 * manifest and notifies once per version, so a periodic check does not repeat a notification the
 * user has already seen.
 */
@Singleton
class UpdateCheckCoordinator @Inject constructor(
    private val checker: GithubReleaseChecker,
    private val settingsRepository: SettingsRepository,
    private val notifier: UpdateNotifier,
) {
    sealed interface Result {
        data class Found(val update: AvailableUpdate) : Result
        data object UpToDate : Result

        /** The manifest could not be had; the stored update is left as it was. */
        data object Failed : Result
    }

    suspend fun check(): Result {
        val manifest = checker.fetchLatestRelease() ?: return Result.Failed
        if (manifest.versionCode <= BuildConfig.VERSION_CODE) {
            // Clears a banner left by an update that is now installed.
            settingsRepository.setAvailableUpdate(null)
            return Result.UpToDate
        }
        val update = AvailableUpdate(manifest.versionName, manifest.url)
        settingsRepository.setAvailableUpdate(update)
        if (settingsRepository.getNotifiedUpdateVersion() != update.versionName) {
            notifier.notifyUpdateAvailable(update)
            settingsRepository.setNotifiedUpdateVersion(update.versionName)
        }
        return Result.Found(update)
    }
}
