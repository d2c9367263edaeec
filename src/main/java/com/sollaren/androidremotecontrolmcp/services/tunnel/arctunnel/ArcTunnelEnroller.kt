package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Turns a server nonce into a usable device identity: generate a fresh
 * hardware-backed key attested against that nonce, have the control
 * plane sign an identity certificate for it, and wrap the result into
 * an [ArcTunnelIdentity].
 *
 * [issue] mints fresh attested keys for an existing [ArcTunnelIdentity],
 * has them signed via `POST /api/v1/issue`, and installs the result on
 * that identity.
 *
 * Roles: [ArcTunnelNet] is the networking used for the requests;
 * [ArcTunnelHosts] is which control plane to enroll against.
 *
 * [enroll] and [issue] both retry failed attempts, minting a fresh
 * nonce for each retry.
 *
 * @property keys Hardware-backed key material.
 */
class ArcTunnelEnroller(private val keys: ArcTunnelKeyStore) {
    /**
     * Performs the full enrollment and returns the established
     * [ArcTunnelIdentity] together with the issuance nonce the
     * enrollment response carried.
     *
     * Each retry re-mints the server nonce ([freshNonce]) before
     * generating fresh keys ([enrollOnce]), since a nonce is single-use.
     */
    suspend fun enroll(
        net: ArcTunnelNet,
        hosts: ArcTunnelHosts,
    ): Pair<ArcTunnelIdentity, String> =
        ArcTunnelEnrollRetry.run(
            { freshNonce(net, hosts) },
            { nonce -> withContext(Dispatchers.IO) { enrollOnce(net, hosts, nonce) } },
            { attempt, backoffMs, t ->
                Log.w(TAG, "enrollment failed; retry $attempt in ${backoffMs}ms", t)
            },
        )

    /**
     * Issues the next key generation for [identity] using [nonce],
     * serialized on the identity's issue mutex. Retries re-mint the
     * nonce from the identity's control plane.
     */
    suspend fun issue(identity: ArcTunnelIdentity, nonce: String?) {
        // Holding the mutex across all retries keeps two concurrent issues from reading the same
        // generation and generating the same next alias.
        identity.issueMutex.withLock {
            ArcTunnelIssueRetry.run(
                nonce,
                { n -> withContext(Dispatchers.IO) { issueOnce(identity, n) } },
                { freshNonce(identity.net, identity.hosts) },
                { attempt, backoffMs, t ->
                    Log.w(TAG, "issuance failed; retry $attempt in ${backoffMs}ms", t)
                },
            )
        }
    }

    /**
     * Mints a fresh single-use server challenge nonce. Runs off the main
     * thread because the request may wait on an unreachable host.
     */
    suspend fun freshNonce(net: ArcTunnelNet, hosts: ArcTunnelHosts): String =
        withContext(Dispatchers.IO) {
            ArcTunnelHttp.get<ArcTunnelNonceResponse>(
                client = net.serverClient(),
                url = net.url(hosts.enrollHost, NONCE_PATH),
            ).nonce
        }

    internal suspend fun enrollOnce(
        net: ArcTunnelNet,
        hosts: ArcTunnelHosts,
        nonce: String,
    ): Pair<ArcTunnelIdentity, String> {
        val alias0 = "${aliasPrefix(hosts)}identity-0"
        // The nonce is hex-decoded into the attestation challenge, binding this key's attestation
        // to the same nonce sent in the request.
        keys.generateEcKey(alias0, challenge = ArcTunnelPem.hexToBytes(nonce))
        val request =
            ArcTunnelEnrollRequest(
                nonce = nonce,
                attestationChain = keys.attestationChainPem(alias0),
                identityCsr =
                    ArcTunnelCsr.identityCsr(
                        privateKey = keys.privateKey(alias0),
                        publicKey = keys.publicKey(alias0),
                    ),
            )
        // Enrollment uses the plain server client because no identity exists yet, whereas issuance
        // authenticates with the identity's mTLS client.
        val response =
            ArcTunnelHttp.post<ArcTunnelEnrollResponse>(
                client = ArcTunnelHttp.enrollClient(net.serverClient()),
                url = net.url(hosts.enrollHost, ENROLL_PATH),
                body = arcTunnelJson.encodeToString(ArcTunnelEnrollRequest.serializer(), request),
            )
        // A fresh identity has only its identity chain; the client chain, the CA and its id stay
        // empty until the first issue fills them.
        val state =
            ArcTunnelIdentity.State(
                identityAlias = alias0,
                caId = "",
                tlsAlias = tlsAlias(hosts),
                identityChain = ArcTunnelPem.parseChain(response.identityCert),
                publicChain = emptyList(),
                prevIdentityAlias = "",
                generation = 0,
            )
        // The issue nonce is returned so the caller can run the first issue without another nonce
        // request.
        return ArcTunnelIdentity(
            net = net,
            keys = keys,
            name = response.name,
            hosts = hosts,
            initial = state,
        ) to response.issueNonce
    }

    /**
     * Generates the next generation's identity key and has it issued.
     * On failure the new key is deleted; on success the alias that the
     * install replaced is deleted.
     */
    internal suspend fun issueOnce(identity: ArcTunnelIdentity, nonce: String) {
        val base = identity.state()
        // For example, base generation 0 gives the alias "arc-tunnel-<envKey>-identity-1".
        val generation = base.generation + 1
        val nextIdentityAlias = "${aliasPrefix(identity.hosts)}identity-$generation"
        // Generation 0 is the state right after enrollment, so the TLS key is created on first
        // issue, or reused if an earlier failed attempt already created it. From generation 1 on,
        // the issued TLS certificate is bound to that key, so losing it is fatal.
        if (base.generation == 0) {
            if (!keys.hasKey(base.tlsAlias)) {
                keys.generateEcKey(base.tlsAlias)
            }
        } else {
            check(keys.hasKey(base.tlsAlias)) {
                "the TLS key of ${identity.name} is missing; get a new name"
            }
        }
        keys.generateEcKey(nextIdentityAlias, challenge = ArcTunnelPem.hexToBytes(nonce))
        // If the post or install fails, the new key is deleted before rethrowing, so the identity
        // keeps its previous generation and a retry regenerates the same alias from a clean slate.
        val result = runCatching { postIssueAndInstall(identity, base, nonce, nextIdentityAlias, generation) }
        result.exceptionOrNull()?.let {
            keys.deleteKey(nextIdentityAlias)
            throw it
        }
        val previousAlias = result.getOrThrow()
        // install returns the alias it replaced; an empty value means nothing was replaced, and
        // deleting the new alias would destroy the key just installed.
        if (previousAlias.isNotEmpty() && previousAlias != nextIdentityAlias) {
            keys.deleteKey(previousAlias)
        }
    }

    private suspend fun postIssueAndInstall(
        identity: ArcTunnelIdentity,
        base: ArcTunnelIdentity.State,
        nonce: String,
        nextIdentityAlias: String,
        generation: Int,
    ): String {
        val identityKey = keys.privateKey(nextIdentityAlias)
        val tlsKey = keys.privateKey(base.tlsAlias)
        val request =
            ArcTunnelIssueRequest(
                nonce,
                keys.attestationChainPem(nextIdentityAlias),
                ArcTunnelCsr.identityCsr(identityKey, keys.publicKey(nextIdentityAlias)),
                ArcTunnelCsr.tlsCsr(tlsKey, keys.publicKey(base.tlsAlias), identity.fqdn()),
            )
        val response =
            ArcTunnelHttp.post<ArcTunnelIssueResponse>(
                client = ArcTunnelHttp.issueClient(identity.mtlsClient()),
                url = identity.net.url(identity.hosts.controlHost, ISSUE_PATH),
                body = arcTunnelJson.encodeToString(ArcTunnelIssueRequest.serializer(), request),
            )
        // An empty CA in the response keeps the previous CA id.
        return identity.install(
            nextIdentityAlias,
            ArcTunnelPem.parseChain(response.identityCert),
            ArcTunnelPem.parseChain(response.publicCert),
            response.ca.ifEmpty { base.caId },
            generation,
        )
    }

    companion object {
        private const val TAG = "MCP:ArcTunnelEnroller"

        /** Key alias prefix, namespaced per [ArcTunnelHosts.envKey]. */
        fun aliasPrefix(hosts: ArcTunnelHosts): String = "arc-tunnel-${hosts.envKey}-"

        /**
         * Alias of the TLS key — independent of the generation aliases.
         * Namespaced per host so switching environments never reuses the
         * other plane's TLS key material.
         */
        fun tlsAlias(hosts: ArcTunnelHosts): String = "${aliasPrefix(hosts)}tls"

        /**
         * Nonce and enroll paths go to the enroll host, and the issue path goes to the control
         * host.
         */
        private const val NONCE_PATH = "/api/v1/enroll/nonce"
        private const val ENROLL_PATH = "/api/v1/enroll"
        private const val ISSUE_PATH = "/api/v1/issue"
    }
}
