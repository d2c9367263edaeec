package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.Preferences
import com.sollaren.androidremotecontrolmcp.data.model.AvailableUpdate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Projects the raw [Preferences] flow into a reactive [AvailableUpdate]?. Emits null
 * when either the version or URL key is absent / empty, a non-null value when both are
 * populated.
 */
internal class AvailableUpdateFlow(
    private val upstream: Flow<Preferences>,
) : Flow<AvailableUpdate?> {
    override suspend fun collect(collector: FlowCollector<AvailableUpdate?>) {
        // Every upstream emission yields one emission here, so an unchanged update is emitted
        // again.
        upstream.collect { preferences ->
            val version = preferences[AVAILABLE_UPDATE_VERSION_KEY]
            val url = preferences[AVAILABLE_UPDATE_URL_KEY]
            collector.emit(
                if (version.isNullOrEmpty() || url.isNullOrEmpty()) {
                    // Empty strings count as absent, and a version without a URL (or the reverse)
                    // yields null rather than a partial update.
                    null
                } else {
                    AvailableUpdate(version, url)
                },
            )
        }
    }
}
