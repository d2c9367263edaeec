package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import java.security.MessageDigest

/**
 * Endpoint hosts derived from a deployment baseAddress.
 */
data class ArcTunnelHosts(
    val baseAddress: String,
) {
    /** The enrollment API host (`enroll.<baseAddress>`). */
    val enrollHost: String = "enroll.$baseAddress"

    /** The control host (`connect.<baseAddress>`). */
    val controlHost: String = "connect.$baseAddress"

    /** The tunnel domain (`d.<baseAddress>`). */
    val tunnelDomain: String = "d.$baseAddress"

    /**
     * Host-derived identifier for the deployment environment: "e" followed by the hex of the first
     * [ENV_KEY_BYTES] bytes of the SHA-256 of the three hosts.
     */
    val envKey: String =
        "e" +
            MessageDigest
                .getInstance("SHA-256")
                .digest("$enrollHost\n$controlHost\n$tunnelDomain".toByteArray())
                .take(ENV_KEY_BYTES)
                .joinToString("") { "%02x".format(it) }

    /** The FQDN for an agent name (`<name>.d.<baseAddress>`). */
    fun fqdn(name: String): String = "$name.$tunnelDomain"

    /** The public URL for an agent name. */
    fun publicUrl(name: String): String = "https://${fqdn(name)}"

    companion object {
        /**
         * Six bytes give 12 hex digits, so envKey is always 13 characters. Any change to a derived
         * host yields a different key.
         */
        private const val ENV_KEY_BYTES = 6
        private const val MAX_LENGTH = 253
        /**
         * Each label is 1 to 63 characters, the single-character form plus up to 61 inner
         * characters plus an end character. Uppercase is rejected.
         */
        private val LABEL = Regex("^[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?$")

        /**
         * Valid when the value is at most [MAX_LENGTH] characters, has at least two dot-separated
         * labels, and each label is lowercase alphanumeric/hyphen with no leading/trailing hyphen.
         */
        fun isValidBaseAddress(value: String): Boolean {
            // An empty label from "a..b" or a trailing dot fails the regex. A single label such as
            // "localhost" fails the count check.
            val labels = value.split('.')
            return value.length <= MAX_LENGTH &&
                labels.size >= 2 &&
                labels.all { it.matches(LABEL) }
        }
    }
}
