/*
 * Returns the JWT signing secret. If the stored secret is missing or empty, it first creates and
 * saves 32 SecureRandom bytes as unpadded URL-safe Base64, which is 43 characters.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

import java.security.SecureRandom
import java.util.Base64

internal fun getOrCreateJwtSigningSecret(prefs: MutablePreferences): String {
    val existing = prefs[JWT_SIGNING_SECRET_KEY]
    if (existing.isNullOrEmpty()) {
        val secretBytes = ByteArray(32)
        SecureRandom().nextBytes(secretBytes)
        prefs[JWT_SIGNING_SECRET_KEY] =
            Base64.getUrlEncoder().withoutPadding().encodeToString(secretBytes)
    }
    // Both paths leave the key set, so the non-null assertion holds.
    return prefs[JWT_SIGNING_SECRET_KEY]!!
}
