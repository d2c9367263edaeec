/*
 * Enables or disables one parameter of one tool in the JSON tool-permissions config, then logs the
 * diff between the old and new configs.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.sollaren.androidremotecontrolmcp.data.model.ToolPermissionsConfig

fun updateParamEnabledPrefs(
    preferences: MutablePreferences,
    impl: SettingsRepositoryImpl,
    toolName: String,
    paramName: String,
    enabled: Boolean,
) {
    val oldConfig = ToolPermissionsConfig.fromJsonOrDefault(preferences[TOOL_PERMISSIONS_KEY])
    // A tool with no entry starts from an empty set, so enabling a param that was never disabled
    // changes nothing.
    val currentDisabled = oldConfig.disabledParams[toolName] ?: emptySet()
    val newDisabled = if (enabled) {
        currentDisabled - paramName
    } else {
        currentDisabled + paramName
    }

    // The tool's entry is dropped once its set empties, e.g. re-enabling its only disabled param
    // removes the key.
    val newDisabledParams = if (newDisabled.isEmpty()) {
        oldConfig.disabledParams - toolName
    } else {
        oldConfig.disabledParams + (toolName to newDisabled)
    }

    val newConfig = oldConfig.copy(disabledParams = newDisabledParams)
    preferences[TOOL_PERMISSIONS_KEY] = newConfig.toJson()

    logToolPermissionsDiff(impl.settingsChangeLogger, oldConfig, newConfig)
}
