package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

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
        if (saved != null && keys.hasKey(saved.identityAlias) && !identityCertificateExpired(saved)) {
            val identity = restoreArcTunnelIdentity(env, saved, keys, net)
            return if (certificateMissingOrExpired(identity)) {
                // Resumed identities are re-issued with a null nonce.
                enroller.issue(identity, null)

                withContext(Dispatchers.IO) { store.save(identity) }

                identity
            } else {
                identity
            }
        }
        // A saved record reaches here only when it is unusable. One with a public chain fails
        // rather than being replaced.
        if (saved != null && saved.publicChain.isNotEmpty()) {
            throw IllegalStateException("identity ${saved.name} is unusable; get a new name")
        }
        // Clears the unusable record and its keys so enrolment starts from an empty store.
        forget(env, store)
        val trimmed = enroller.enroll(net, env.hosts)

        // Persisted before issue, so a failure there still leaves the enrolled identity in the
        // store.
        withContext(Dispatchers.IO) { store.save(trimmed.first) }

        enroller.issue(trimmed.first, trimmed.second)

        withContext(Dispatchers.IO) { store.save(trimmed.first) }

        return trimmed.first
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
