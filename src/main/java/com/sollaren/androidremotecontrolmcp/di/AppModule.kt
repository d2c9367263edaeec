package com.sollaren.androidremotecontrolmcp.di

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegates give each named file one instance; settings and OAuth clients stay separate.
 */
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "settings",
)

private val Context.oauthClientsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "oauth_clients",
)
