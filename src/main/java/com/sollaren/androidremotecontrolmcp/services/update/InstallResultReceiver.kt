package com.sollaren.androidremotecontrolmcp.services.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import com.sollaren.androidremotecontrolmcp.utils.Logger

/**
 * Receives the status of the install session that [SelfUpdateManager] commits.
 *
 * When the system wants the user to confirm (the app is not allowed to update itself silently),
 * it hands over the confirmation screen, which is started here; every other status is final and
 * only logged, since on success the process is replaced by the new build.
 */
class InstallResultReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // The typed overload is API 33; minSdk is 29.
                @Suppress("DEPRECATION")
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                if (confirm == null) {
                    Logger.w(TAG, "Self-update needs confirmation but came without its screen")
                    return
                }
                // Started from a receiver, outside any task.
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            PackageInstaller.STATUS_SUCCESS -> Logger.i(TAG, "Self-update installed")
            else -> {
                val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                Logger.w(TAG, "Self-update install failed: status $status, $message")
            }
        }
    }

    companion object {
        private const val TAG = "MCP:SelfUpdate"
    }
}
