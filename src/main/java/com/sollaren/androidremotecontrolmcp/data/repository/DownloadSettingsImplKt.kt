/*
 * Defines the persisted DataStore keys for the three download toggles; their names are also passed
 * to the change logger.
 */
@file:JvmName("DownloadSettingsImplKt")

package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.booleanPreferencesKey

val ALLOW_HTTP_DOWNLOADS_KEY = booleanPreferencesKey("allow_http_downloads")

val ALLOW_UNVERIFIED_HTTPS_KEY = booleanPreferencesKey("allow_unverified_https_certs")

val BLOCK_LOCAL_NETWORK_DOWNLOADS_KEY = booleanPreferencesKey("block_local_network_downloads")
