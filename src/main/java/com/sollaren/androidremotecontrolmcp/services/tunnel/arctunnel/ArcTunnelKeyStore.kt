package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import java.security.PrivateKey
import java.security.PublicKey

/**
 * Access to the device's Android Keystore EC keys.
 */
interface ArcTunnelKeyStore {

    /** Whether the Keystore alias exists. */
    fun hasKey(alias: String): Boolean

    /** The private key for [alias]; throws while the key is unavailable. */
    fun privateKey(alias: String): PrivateKey

    /** The key's public half; throws while the key is unavailable. */
    fun publicKey(alias: String): PublicKey

    /** Removes a single alias from the Keystore. */
    fun deleteKey(alias: String)

    /**
     * Generates an EC key under [alias], binding [challenge] into its attestation when given.
     */
    fun generateEcKey(alias: String, challenge: ByteArray? = null)

    /**
     * The attestation certificate chain for [alias], PEM-encoded.
     */
    fun attestationChainPem(alias: String): String

    /** Removes every Keystore alias carrying [prefix]. */
    fun deleteAll(prefix: String)
}
