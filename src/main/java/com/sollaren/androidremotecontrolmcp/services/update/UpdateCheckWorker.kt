package com.sollaren.androidremotecontrolmcp.services.update

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * The periodic background update check: runs the [UpdateCheckCoordinator] and, when it finds a
 * newer build, installs it through [SelfUpdateManager], awaiting the install so that WorkManager
 * keeps the process alive until the session is committed.
 */
@HiltWorker
class UpdateCheckWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted workerParams: WorkerParameters,
    private val coordinator: UpdateCheckCoordinator,
    private val selfUpdateManager: SelfUpdateManager,
) : CoroutineWorker(context, workerParams) {
    override suspend fun doWork(): Result =
        when (coordinator.check()) {
            // A failed fetch is retried with WorkManager's backoff rather than waiting a period.
            UpdateCheckCoordinator.Result.Failed -> Result.retry()
            UpdateCheckCoordinator.Result.UpToDate -> Result.success()
            is UpdateCheckCoordinator.Result.Found -> {
                selfUpdateManager.selfUpdate(awaitInstall = true)
                Result.success()
            }
        }

    companion object {
        const val WORK_NAME = "update_check"
        private const val INTERVAL_HOURS = 12L

        /**
         * Schedules the periodic check while auto-check is on and cancels it when off; the app calls
         * it with each value of `SettingsRepository.autoUpdateCheckEnabled`. KEEP leaves a running
         * schedule alone, so repeated calls do not push the next check back.
         */
        fun schedule(
            context: Context,
            enabled: Boolean,
        ) {
            val workManager = WorkManager.getInstance(context)
            if (!enabled) {
                workManager.cancelUniqueWork(WORK_NAME)
                return
            }
            val request =
                PeriodicWorkRequestBuilder<UpdateCheckWorker>(INTERVAL_HOURS, TimeUnit.HOURS)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build()
            workManager.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
