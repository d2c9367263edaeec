package com.sollaren.androidremotecontrolmcp.mcp.oauth

import java.security.MessageDigest
import java.util.Base64

/**
 * PKCE (RFC 7636) support for the `S256` code-challenge method.
 */
object Pkce {
    /**
     * Returns true iff [verifier] hashes (SHA-256, base64url-no-padding) to [challenge],
     * using a constant-time comparison. Blank inputs never verify.
     */
    fun verifyS256(
        verifier: String,
        challenge: String,
    ): Boolean {
        if (verifier.isBlank() || challenge.isBlank()) return false
        val digest = MessageDigest.getInstance("SHA-256")
        // SHA-256 yields 32 bytes, which encode to 43 unpadded base64url characters.
        val expected =
            Base64.getUrlEncoder().withoutPadding().encodeToString(
                digest.digest(verifier.toByteArray(Charsets.US_ASCII)),
            )
        // Comparison time does not depend on where the bytes first differ, so timing reveals
        // nothing about how much of the challenge matched.
        return MessageDigest.isEqual(
            expected.toByteArray(Charsets.US_ASCII),
            challenge.toByteArray(Charsets.US_ASCII),
        )
    }
}
