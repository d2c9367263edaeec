package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Each phase is guarded by its own initialized flag, so running this again leaves settled values
 * untouched.
 */
internal fun ensureAuthModelMigrated(prefs: MutablePreferences) {
    // Determine existing install before migration — used by the tunnel local port init
    val isExisting = isExistingInstall(prefs)

    // Phase 1: bearerTokenEnabled — idempotent, decoupled from token generation
    if (prefs[BEARER_TOKEN_ENABLED_INITIALIZED_KEY] != true) {
        val tokenWasInitialized = prefs[BEARER_TOKEN_INITIALIZED_KEY] == true
        val hasBearerToken = !prefs[BEARER_TOKEN_KEY].isNullOrEmpty()

        prefs[BEARER_TOKEN_ENABLED_KEY] = if (!tokenWasInitialized) {
            // Token was never initialized — bearer auth is enabled
            true
        } else {
            // Token was initialized; enabled state matches whether a token existed
            hasBearerToken
        }

        // Marked done only after the enabled state is written, so this phase runs once per
        // install.
        prefs[BEARER_TOKEN_ENABLED_INITIALIZED_KEY] = true
    }

    // Phase 2: token generation (only runs if token not yet initialized)
    if (prefs[BEARER_TOKEN_INITIALIZED_KEY] != true) {
        // Generate a token only when bearer auth is enabled and no token exists yet.
        val wasEnabled = prefs[BEARER_TOKEN_ENABLED_KEY] == true
        if (wasEnabled && prefs[BEARER_TOKEN_KEY].isNullOrEmpty()) {
            prefs[BEARER_TOKEN_KEY] = generateTokenString()
        }
        // Set even when no token was generated (auth disabled), so enabling auth later does not
        // trigger generation here.
        prefs[BEARER_TOKEN_INITIALIZED_KEY] = true
    }
    migrateTunnelProvider(prefs)
    // Uses the install state captured before any keys above were changed.
    initTunnelLocalPort(prefs, isExisting)
}
