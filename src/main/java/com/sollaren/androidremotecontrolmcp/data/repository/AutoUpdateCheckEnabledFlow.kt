/*
 * Maps each upstream preferences snapshot to the stored auto-update-check flag, exposing it as a
 * Boolean flow.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Projects the preferences flow to [AUTO_UPDATE_CHECK_ENABLED_KEY], defaulting to `true`. */
internal class AutoUpdateCheckEnabledFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // No deduplication: every upstream snapshot emits, even if only unrelated keys changed.
        upstream.collect { preferences ->
            collector.emit(preferences[AUTO_UPDATE_CHECK_ENABLED_KEY] ?: true)
        }
    }
}
