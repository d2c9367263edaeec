/*
 * Keeps the tunnel's P-256 signing keys in the Android Keystore under aliases chosen by the
 * caller. A key must be made with generateEcKey before privateKey, publicKey or
 * attestationChainPem can read it under the same alias. Each of those three throws
 * IllegalStateException if the entry is missing. Every method loads its own KeyStore, so no state
 * is kept between calls.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.util.Collections
import javax.inject.Inject

/**
 * [ArcTunnelKeyStore] backed by the Android Keystore. [generateEcKey] deletes any existing entry
 * under the alias so it always produces a fresh keypair. With a challenge the new key bears an
 * Android key-attestation chain.
 */
class AndroidArcTunnelKeyStore @Inject constructor() : ArcTunnelKeyStore {
    /**
     * The AndroidKeyStore provider must be loaded with a null parameter before any lookup.
     */
    private fun keyStore(): KeyStore = KeyStore.getInstance(PROVIDER).apply { load(null) }

    override fun generateEcKey(
        alias: String,
        challenge: ByteArray?,
    ) {
        val ks = keyStore()
        ks.deleteEntry(alias)
        val spec =
            KeyGenParameterSpec
                .Builder(alias, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(
                    KeyProperties.DIGEST_NONE,
                    KeyProperties.DIGEST_SHA256,
                    KeyProperties.DIGEST_SHA384,
                    KeyProperties.DIGEST_SHA512,
                ).apply {
                    if (challenge != null) setAttestationChallenge(challenge)
                }.build()
        // The returned pair is dropped because the provider already stores the key under the
        // alias.
        KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, PROVIDER).apply {
            initialize(spec)
            generateKeyPair()
        }
    }

    override fun hasKey(alias: String): Boolean = keyStore().containsAlias(alias)

    override fun privateKey(alias: String): PrivateKey =
        (keyStore().getKey(alias, null) as? PrivateKey)
            ?: error("no private key under alias $alias")

    /**
     * The public key comes from the certificate stored with the entry, not from the private key.
     */
    override fun publicKey(alias: String): PublicKey =
        (keyStore().getCertificate(alias) as? X509Certificate)?.publicKey
            ?: error("no key under alias $alias")

    override fun deleteKey(alias: String) {
        keyStore().deleteEntry(alias)
    }

    override fun deleteAll(prefix: String) {
        val ks = keyStore()
        // Collections.list copies the aliases first, so entries are not deleted while the
        // enumeration is open. For example, prefix "t" removes "t1" but keeps "at".
        Collections.list(ks.aliases()).filter { it.startsWith(prefix) }.forEach { ks.deleteEntry(it) }
    }

    /**
     * The PEM blocks are joined with no separator, in the order the keystore gives the chain.
     */
    override fun attestationChainPem(alias: String): String =
        keyStore()
            .getCertificateChain(alias)
            ?.joinToString("") { ArcTunnelPem.encode("CERTIFICATE", it.encoded) }
            ?: error("no attestation chain for $alias")

    private companion object {
        const val PROVIDER = "AndroidKeyStore"
    }
}
