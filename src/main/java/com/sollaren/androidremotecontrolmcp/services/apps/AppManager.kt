package com.sollaren.androidremotecontrolmcp.services.apps

/** An app the launcher shows, as list_apps reports it. */
data class AppInfo(
    val packageName: String,
    val label: String,
    val versionName: String?,
    val isSystem: Boolean,
)

/** Lists, opens and closes the installed apps. */
interface AppManager {
    /** The apps with a launcher entry, sorted by label; system apps only if [includeSystem]. */
    suspend fun listApps(includeSystem: Boolean): List<AppInfo>

    /** Starts the launcher activity of [packageName]. */
    fun openApp(packageName: String): Result<Unit>

    /** Sends the user home, then stops the background processes of [packageName]. */
    fun closeApp(packageName: String): Result<Unit>
}
