package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import com.sollaren.androidremotecontrolmcp.services.tunnel.TunnelTlsMaterial

import java.security.cert.X509Certificate

import kotlinx.coroutines.sync.Mutex

import okhttp3.OkHttpClient

/**
 * One enrolled name: the materials (aliases + chains) plus the mTLS transport.
 *
 * The state holds aliases, the certificate chains, the CA id and the
 * generation; private keys are fetched from [keys] by alias. The mutable
 * state is guarded by an intrinsic lock. [issueMutex] is exposed for callers
 * that need to serialise a rotation. Only the cert tail rotates on an
 * [install]; [name]/[hosts] are fixed for the identity's lifetime.
 */
class ArcTunnelIdentity(
    val net: ArcTunnelNet,
    val keys: ArcTunnelKeyStore,
    val name: String,
    val hosts: ArcTunnelHosts,
    initial: State,
) {
    // Guards [state].
    private val lock = Any()

    /** Serialises a full rotation; see class doc. */
    val issueMutex = Mutex()

    /** The live materials; [install] swaps them atomically. */
    data class State(
        val identityAlias: String,
        val prevIdentityAlias: String,
        val tlsAlias: String,
        val identityChain: List<X509Certificate>,
        val publicChain: List<X509Certificate>,
        val caId: String,
        val generation: Int,
    )

    /**
     * Read and replaced only under lock; State is immutable, so callers of state() get a
     * consistent snapshot.
     */
    private var state: State = initial

    fun state(): State = synchronized(lock) { state }

    /** The chain presented as a client cert, signing with the live alias. */
    fun identityCred(): ArcTunnelCred = synchronized(lock) {
        // Alias, chain and key come from one locked read, so a concurrent install cannot pair a
        // new key with the old chain.
        ArcTunnelCred(state.identityAlias, state.identityChain, keys.privateKey(state.identityAlias))
    }

    /** The TLS material: the key under the TLS alias plus the public chain. */
    fun tlsMaterial(): TunnelTlsMaterial = synchronized(lock) {
        // install never changes tlsAlias, so rotation cannot replace a lost TLS key; this throws
        // IllegalStateException instead.
        check(keys.hasKey(state.tlsAlias)) {
            "the TLS key of $name is missing from the keystore; get a new name"
        }
        TunnelTlsMaterial(
            privateKey = keys.privateKey(state.tlsAlias),
            chain = state.publicChain,
        )
    }

    /** The first certificate of the public chain, if any. */
    fun publicLeaf(): X509Certificate? = synchronized(lock) { state.publicChain.firstOrNull() }

    fun fqdn(): String = hosts.fqdn(name)

    fun publicUrl(): String = hosts.publicUrl(name)

    /**
     * Built outside the lock; net receives this identity itself, not a State snapshot.
     */
    fun mtlsClient(): OkHttpClient = net.mtlsClient(this)

    /**
     * Installs a freshly issued generation, keeping the TLS alias. The current
     * identity alias becomes the previous one; the alias that was previous
     * before this call is returned so the caller can retire it.
     */
    fun install(
        nextIdentityAlias: String,
        identityChain: List<X509Certificate>,
        publicChain: List<X509Certificate>,
        caId: String,
        generation: Int,
    ): String = synchronized(lock) {
        // Example: identity B, previous A; installing C gives identity C, previous B, and returns
        // A.
        val old = state.prevIdentityAlias
        state = state.copy(
            identityAlias = nextIdentityAlias,
            prevIdentityAlias = state.identityAlias,
            identityChain = identityChain,
            publicChain = publicChain,
            caId = caId,
            generation = generation,
        )
        old
    }
}
