package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import java.util.Date

/**
 * Throws IllegalStateException when the key store lacks the saved identity key. Nothing is fetched
 * over the network here; the chains are rebuilt from the saved PEM.
 */
internal fun restoreArcTunnelIdentity(
    env: ArcTunnelEnv,
    saved: ArcTunnelSavedIdentity,
    keys: ArcTunnelKeyStore,
    net: ArcTunnelNet,
): ArcTunnelIdentity {
    val identityUsable = keys.hasKey(saved.identityAlias)
    check(identityUsable) {
        "saved identity ${saved.name} has no usable identity key"
    }
    val state =
        ArcTunnelIdentity.State(
            identityAlias = saved.identityAlias,
            prevIdentityAlias = saved.prevIdentityAlias,
            tlsAlias = saved.tlsAlias,
            identityChain = ArcTunnelPem.parseChain(saved.identityChain),
            publicChain = ArcTunnelPem.parseChain(saved.publicChain),
            ca = saved.ca,
            generation = saved.generation,
        )
    return ArcTunnelIdentity(net, keys, saved.name, env.hosts, state)
}

internal fun certificateMissingOrExpired(identity: ArcTunnelIdentity): Boolean {
    val leaf = identity.publicLeaf()
    // A missing public leaf counts the same as an expired one, so callers take a single path for
    // both.
    return leaf == null || leaf.notAfter.before(Date())
}

internal fun identityCertificateExpired(saved: ArcTunnelSavedIdentity): Boolean {
    // The first certificate in the chain is the leaf. An empty or unparsable chain reads as
    // expired.
    val leaf = ArcTunnelPem.parseChain(saved.identityChain).firstOrNull()
    return leaf == null || leaf.notAfter.before(Date())
}
