/*
 * Stores three boolean download toggles in a Preferences DataStore. Each public update method
 * passes its key and display wording to one shared helper, which reads the old value, writes the
 * new one and reports both to the change logger in a single edit call.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import javax.inject.Inject

/** DataStore-backed [DownloadSettings] implementation. */
class DownloadSettingsImpl
    @Inject
    constructor(
        private val dataStore: DataStore<Preferences>,
        internal val settingsChangeLogger: SettingsChangeLogger,
    ) : DownloadSettings {
        override suspend fun updateAllowHttpDownloads(enabled: Boolean) {
            updateToggle(
                key = ALLOW_HTTP_DOWNLOADS_KEY,
                enabled = enabled,
                subject = "HTTP downloads",
                onWord = "allowed",
                offWord = "disallowed",
            )
        }

        override suspend fun updateAllowUnverifiedHttpsCerts(enabled: Boolean) {
            updateToggle(
                key = ALLOW_UNVERIFIED_HTTPS_KEY,
                enabled = enabled,
                subject = "Unverified HTTPS certificates",
                onWord = "allowed",
                offWord = "disallowed",
            )
        }

        // Here enabled means blocking, so the wording is reversed from the other two toggles: true
        // reads as blocked and false as allowed.
        override suspend fun updateBlockLocalNetworkDownloads(enabled: Boolean) {
            updateToggle(
                key = BLOCK_LOCAL_NETWORK_DOWNLOADS_KEY,
                enabled = enabled,
                subject = "Downloads from local network addresses",
                onWord = "blocked",
                offWord = "allowed",
            )
        }

        private suspend fun updateToggle(
            key: Preferences.Key<Boolean>,
            enabled: Boolean,
            subject: String,
            onWord: String,
            offWord: String,
        ) {
            // Reading and writing inside the same edit block ties the logged old value to the
            // value this edit actually replaces.
            dataStore.edit { preferences ->
                val old = preferences[key] ?: false
                preferences[key] = enabled
                settingsChangeLogger.submitToggle(key.name, old, enabled, subject, onWord, offWord)
            }
        }
    }
