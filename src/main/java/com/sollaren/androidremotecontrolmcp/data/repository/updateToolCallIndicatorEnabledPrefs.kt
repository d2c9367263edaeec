/*
 * Sets the tool-call indicator flag and passes the old and new values to logToggle; a missing key
 * is read as true.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

fun updateToolCallIndicatorEnabledPrefs(
    preferences: MutablePreferences,
    impl: SettingsRepositoryImpl,
    enabled: Boolean,
) {
    val previous = preferences[TOOL_CALL_INDICATOR_ENABLED_KEY] ?: true
    preferences[TOOL_CALL_INDICATOR_ENABLED_KEY] = enabled
    impl.logToggle("tool_call_indicator", previous, enabled, "Tool-call indicator")
}
