/*
 * Decides whether to resume the saved identity or enrol a new one, keeping the identity store in
 * step with each step. Store and key-store work runs on Dispatchers.IO. The top-level helpers
 * rebuild a live identity from its saved record and check whether its certificates are expired or
 * missing.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ArcTunnelEnrollmentFlow(
    private val keys: ArcTunnelKeyStore,
    private val enroller: ArcTunnelEnroller,
) {
    /**
     * Resumes the saved identity, re-issuing its certificate when it is missing or expired.
     * Enrols a new identity when none is saved, its key is gone or its certificate expired;
     * fails instead when such an unusable identity already has a public chain.
     */
    suspend fun enrollOrResume(
        env: ArcTunnelEnv,
        store: ArcTunnelIdentityStore,
        net: ArcTunnelNet,
    ): ArcTunnelIdentity {
        val saved = withContext(Dispatchers.IO) { store.load() }
        // Resumes only if the identity key still exists and the identity-chain leaf is still
        // valid. The public certificate may still need re-issuing.
        if (saved != null && keys.hasKey(saved.identityAlias) && !identityCertificateExpired(saved)) {
            val identity = restoreArcTunnelIdentity(env, saved, keys, net)
            return if (identity.certificateMissingOrExpired()) {
                enroller.issue(identity, null)

                withContext(Dispatchers.IO) { store.save(identity) }

                identity
            } else {
                identity
            }
        }
        // Throws instead of wiping an identity that already has a public chain.
        if (saved != null && saved.publicChain.isNotEmpty()) {
            throw IllegalStateException("identity ${saved.name} is unusable; get a new name")
        }
        // Clears the old store entry and any keys under the environment prefix before enrolling.
        forget(env, store)
        val enrolled = enroller.enroll(net, env.hosts)

        // Saves before issuing, so the enrolled identity is kept even if issue throws. The second
        // save then records the issued certificate.
        withContext(Dispatchers.IO) { store.save(enrolled.first) }

        enroller.issue(enrolled.first, enrolled.second)

        withContext(Dispatchers.IO) { store.save(enrolled.first) }

        return enrolled.first
    }

    /**
     * Wipes the identity store and deletes every key under the environment's alias prefix.
     */
    suspend fun forget(
        env: ArcTunnelEnv,
        store: ArcTunnelIdentityStore,
    ): Unit = withContext(Dispatchers.IO) {
        store.forget()
        keys.deleteAll(ArcTunnelEnroller.aliasPrefix(env.hosts))
    }
}

internal fun restoreArcTunnelIdentity(
    env: ArcTunnelEnv,
    saved: ArcTunnelSavedIdentity,
    keys: ArcTunnelKeyStore,
    net: ArcTunnelNet,
): ArcTunnelIdentity {
    // check throws IllegalStateException when the key is gone.
    check(keys.hasKey(saved.identityAlias)) {
        "saved identity ${saved.name} has no usable identity key"
    }
    val state =
        ArcTunnelIdentity.State(
            identityAlias = saved.identityAlias,
            prevIdentityAlias = saved.prevIdentityAlias,
            tlsAlias = saved.tlsAlias,
            identityChain = ArcTunnelPem.parseChain(saved.identityChain),
            publicChain = ArcTunnelPem.parseChain(saved.publicChain),
            caId = saved.ca,
            generation = saved.generation,
        )
    return ArcTunnelIdentity(net, keys, saved.name, env.hosts, state)
}

internal fun ArcTunnelIdentity.certificateMissingOrExpired(): Boolean {
    val leaf = publicLeaf()
    // No public leaf counts as missing. A notAfter earlier than now counts as expired.
    return leaf == null || leaf.notAfter.before(Date())
}

internal fun identityCertificateExpired(saved: ArcTunnelSavedIdentity): Boolean {
    // An empty identity chain counts as expired, so enrollOrResume enrols instead of resuming.
    val leaf = ArcTunnelPem.parseChain(saved.identityChain).firstOrNull()
    return leaf == null || leaf.notAfter.before(Date())
}
