/*
 * Adds or removes one tool name in disabledTools of the JSON tool-permissions config, writes the
 * config back as JSON, and logs the diff between the old and new configs.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.sollaren.androidremotecontrolmcp.data.model.ToolPermissionsConfig

fun updateToolEnabledPrefs(
    preferences: MutablePreferences,
    impl: SettingsRepositoryImpl,
    enabled: Boolean,
    toolName: String,
) {
    val oldConfig = ToolPermissionsConfig.fromJsonOrDefault(preferences[TOOL_PERMISSIONS_KEY])
    val newConfig =
        if (enabled) {
            // Removing a name that is not present leaves disabledTools as it was.
            oldConfig.copy(disabledTools = oldConfig.disabledTools - toolName)
        } else {
            oldConfig.copy(disabledTools = oldConfig.disabledTools + toolName)
        }
    preferences[TOOL_PERMISSIONS_KEY] = newConfig.toJson()

    logToolPermissionsDiff(impl.settingsChangeLogger, oldConfig, newConfig)
}
