/*
 * Checks the latest published release and, when its version code is higher than the running
 * build's, downloads its APK into the app cache and hands it to a PackageInstaller session.
 * selfUpdate() runs the check, then either waits for the download and commit or starts them on an
 * internal background scope and returns at once. An atomic flag shared by both paths lets only one
 * download-and-install run at a time. The final install status goes to InstallResultReceiver as a
 * broadcast after commit, not to the caller.
 */
package com.sollaren.androidremotecontrolmcp.services.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import com.sollaren.androidremotecontrolmcp.BuildConfig
import com.sollaren.androidremotecontrolmcp.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Background self-update: downloads the newest APK of the latest GitHub
 * release and installs it via [PackageInstaller].
 */
@Singleton
class SelfUpdateManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val checker: GithubReleaseChecker,
    private val ioDispatcher: CoroutineDispatcher,
) {
    /**
     * Updating is also returned when another update is already running, so it does not mean this
     * call started the work.
     */
    sealed interface Outcome {
        data object UpToDate : Outcome
        data class Updating(val versionName: String) : Outcome
        data class Failed(val reason: String) : Outcome
    }

    /**
     * SupervisorJob keeps a failed background update from cancelling the scope, so later
     * selfUpdate calls can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + ioDispatcher)
    private val inProgress = AtomicBoolean(false)

    /**
     * With awaitInstall true the result reflects whether the session was committed. With false it
     * reports Updating before the download has started.
     */
    suspend fun selfUpdate(awaitInstall: Boolean = false): Outcome {
        val manifest = checker.fetchLatestRelease() ?: return Outcome.Failed("update check failed")
        // Example: a remote versionCode of 12 against a local 12 gives UpToDate. Only 13 or higher
        // continues.
        if (manifest.versionCode <= BuildConfig.VERSION_CODE) return Outcome.UpToDate
        // A caller that finds the flag already set returns without downloading, so concurrent
        // calls cannot write the same cache file twice.
        if (!inProgress.compareAndSet(false, true)) {
            return Outcome.Updating(manifest.versionName)
        }
        if (awaitInstall) {
            val committed = try {
                runDownloadAndInstall(manifest)
            } finally {
                // The reset sits in finally so an exception or cancellation cannot leave the flag
                // stuck and block every later update.
                inProgress.set(false)
            }
            return if (committed) Outcome.Updating(manifest.versionName) else Outcome.Failed("download or install failed")
        }
        scope.launch {
            try {
                // The flag is released inside the launched job, not by selfUpdate, because the
                // caller returns before this work ends.
                runDownloadAndInstall(manifest)
            } finally {
                inProgress.set(false)
            }
        }
        return Outcome.Updating(manifest.versionName)
    }

    /**
     * The result is false when the download yields no file, and otherwise it is installApk's
     * result. Both steps run on ioDispatcher.
     */
    private suspend fun runDownloadAndInstall(manifest: RemoteAppManifest): Boolean {
        return withContext(ioDispatcher) {
            val apk = downloadApk(manifest.apkUrl)
            if (apk == null) {
                Logger.w(TAG, "Self-update download failed; install skipped")
                return@withContext false
            }
            installApk(apk)
        }
    }

    /**
     * Streams [url] into the app cache file. Returns the file, or null on any
     * transport/HTTP failure.
     */
    private fun downloadApk(url: String): File? {
        return try {
            val client = OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_S, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_S, TimeUnit.SECONDS)
                .build()
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    Logger.w(TAG, "Self-update download returned HTTP ${response.code}")
                    // This return leaves downloadApk from inside use, which still closes the
                    // response.
                    return null
                }
                val body = response.body
                if (body == null) {
                    Logger.w(TAG, "Self-update download had empty body")
                    return null
                }
                // The same cache file name is reused, so each download overwrites the previous
                // APK.
                val apk = File(context.cacheDir, APK_FILE_NAME)
                apk.outputStream().use { out -> body.byteStream().copyTo(out) }
                Logger.i(TAG, "Self-update APK downloaded (${apk.length()} bytes)")
                apk
            }
        } catch (e: Exception) {
            Logger.w(TAG, "Self-update download failed: ${e.message}")
            null
        }
    }

    /**
     * Stages [apk] in a PackageInstaller session and commits it. The result
     * intent targets [InstallResultReceiver].
     */
    private fun installApk(apk: File): Boolean {
        return try {
            val packageInstaller = context.packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL,
            ).apply {
                setAppPackageName(context.packageName)
                // This asks the installer to update the app without a confirmation prompt. The
                // platform decides whether that is honoured.
                setRequireUserAction(
                    PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED,
                )
            }
            val sessionId = packageInstaller.createSession(params)
            packageInstaller.openSession(sessionId).use { session ->
                apk.inputStream().use { input ->
                    session.openWrite(WRITE_NAME, 0, apk.length()).use { out ->
                        input.copyTo(out)
                        // The written bytes are flushed to storage before the session is
                        // committed.
                        session.fsync(out)
                    }
                }
                val intent = Intent(context, InstallResultReceiver::class.java)
                    .setAction("com.sollaren.androidremotecontrolmcp.SELF_UPDATE_STATUS")
                // Using sessionId as the request code gives each session its own PendingIntent.
                // FLAG_MUTABLE lets the installer add its status extras to the broadcast.
                val pending = PendingIntent.getBroadcast(
                    context,
                    sessionId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
                )
                session.commit(pending.intentSender)
            }
            Logger.i(TAG, "Self-update session committed")
            // True only means commit was called. Success or failure of the install arrives later
            // at InstallResultReceiver.
            true
        } catch (e: Exception) {
            Logger.w(TAG, "Self-update install failed: ${e.message}")
            false
        }
    }

    companion object {
        private const val TAG = "MCP:SelfUpdate"
        private const val APK_FILE_NAME = "emagi-update.apk"
        private const val WRITE_NAME = "base.apk"
        private const val CONNECT_TIMEOUT_S = 30L
        /**
         * The timeouts are in seconds and apply to each download's client.
         */
        private const val READ_TIMEOUT_S = 120L
    }
}
