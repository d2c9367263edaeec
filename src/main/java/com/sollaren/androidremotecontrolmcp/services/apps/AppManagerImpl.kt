package com.sollaren.androidremotecontrolmcp.services.apps

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * [AppManager] on the PackageManager. Apps are found through the launcher intent, which the
 * manifest's `<queries>` entry makes visible on Android 11 and later.
 */
class AppManagerImpl
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
    ) : AppManager {
        private val packageManager get() = context.packageManager

        override suspend fun listApps(includeSystem: Boolean): List<AppInfo> =
            packageManager
                .queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
                .map { it.activityInfo.applicationInfo }
                .distinctBy { it.packageName }
                .map { app ->
                    AppInfo(
                        packageName = app.packageName,
                        label = app.loadLabel(packageManager).toString(),
                        versionName = versionOf(app.packageName),
                        isSystem = app.flags and ApplicationInfo.FLAG_SYSTEM != 0,
                    )
                }.filter { includeSystem || !it.isSystem }
                .sortedBy { it.label.lowercase() }

        override fun openApp(packageName: String): Result<Unit> =
            runCatching {
                val intent =
                    packageManager.getLaunchIntentForPackage(packageName)
                        ?: throw IllegalArgumentException("No launchable app with package '$packageName'")
                // The application context has no task of its own to start the app in.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }

        override fun closeApp(packageName: String): Result<Unit> =
            runCatching {
                require(isInstalled(packageName)) { "App '$packageName' is not installed" }
                // Only background processes may be killed, so the app is sent to the background first.
                context.startActivity(
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
                context.getSystemService(ActivityManager::class.java)?.killBackgroundProcesses(packageName)
            }

        private fun versionOf(packageName: String): String? =
            runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrNull()

        private fun isInstalled(packageName: String): Boolean =
            runCatching { packageManager.getApplicationInfo(packageName, 0) }.isSuccess
    }
