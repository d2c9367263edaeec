package com.sollaren.androidremotecontrolmcp

import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository
import com.sollaren.androidremotecontrolmcp.services.apps.AppIconCache
import com.sollaren.androidremotecontrolmcp.services.update.UpdateCheckWorker
import com.sollaren.androidremotecontrolmcp.startup.runFlavorStartupMigrations
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * The application: the root of the Hilt graph. It gives WorkManager the Hilt worker factory (the
 * manifest removes WorkManager's own initializer, so the first WorkManager call takes this
 * configuration), creates the notification channels that the notifiers post to, and keeps the
 * periodic update check scheduled while its setting is on.
 */
@HiltAndroidApp
class McpApplication :
    Hilt_McpApplication(),
    Configuration.Provider {
    @Inject lateinit var appIconCache: AppIconCache

    @Inject lateinit var settingsRepository: SettingsRepository

    @Inject lateinit var workerFactory: HiltWorkerFactory

    /** Lives as long as the process; main-thread work, since WorkManager calls are cheap. */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        super.onCreate()
        runFlavorStartupMigrations(this)
        createNotificationChannels()
        appScope.launch {
            settingsRepository.autoUpdateCheckEnabled.distinctUntilChanged().collect { enabled ->
                UpdateCheckWorker.schedule(this@McpApplication, enabled)
            }
        }
    }

    /** Icons are cheap to decode again; the cache is the first thing to give back. */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        appIconCache.clear()
    }

    /**
     * The channels of the server's foreground notification (also used by the ARC tunnel
     * enrolment), the pending OAuth approvals and the certificate-transparency alerts. The update
     * and event-channel notifiers create their own.
     */
    private fun createNotificationChannels() {
        val manager = getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannels(
            listOf(
                NotificationChannel(
                    getString(R.string.notification_channel_mcp_server_id),
                    getString(R.string.notification_channel_mcp_server_name),
                    NotificationManager.IMPORTANCE_LOW,
                ),
                NotificationChannel(
                    "oauth_approval_channel",
                    getString(R.string.notification_channel_oauth_approval_name),
                    NotificationManager.IMPORTANCE_HIGH,
                ),
                NotificationChannel(
                    "arc_tunnel_alert_channel",
                    getString(R.string.notification_channel_arc_tunnel_alert_name),
                    NotificationManager.IMPORTANCE_HIGH,
                ),
            ),
        )
    }
}
