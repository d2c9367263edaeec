package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import java.security.Principal
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509ExtendedKeyManager
import javax.net.ssl.X509TrustManager
import kotlin.text.Charsets
import okhttp3.Dns
import okhttp3.OkHttpClient

/**
 * Transport profiles for the ARC tunnel. A non-blank `trustedCaPem` replaces platform trust with
 * the given roots; null/blank keeps platform trust. With an edge override, every host resolves to
 * the override's host and URLs carry the override's port.
 */
class ArcTunnelNet(
    trustedCaPem: String?,
    private val edgeOverride: ArcTunnelEdgeOverride?,
) {
    /**
     * A null or blank PEM passes null roots, which makes the factory use platform default trust.
     */
    private val trust: X509TrustManager =
        trustManager(
            trustedCaPem
                ?.takeIf(String::isNotBlank)
                ?.let(::loadRoots),
        )
    /**
     * Every hostname resolves to the override host, while TLS still checks against the host in the
     * URL.
     */
    private val dns: Dns =
        edgeOverride?.let { override ->
            Dns { _ -> listOf(InetAddress.getByName(override.host)) }
        } ?: Dns.SYSTEM
    /**
     * Clients built from base with newBuilder share its connection pool, so close() affects all of
     * them.
     */
    private val base: OkHttpClient = OkHttpClient.Builder().dns(dns).build()

    /**
     * Absolute `https://` URL for a tunnel-host request. Under the edge override the override's
     * port is appended to the host, while DNS resolves to the override's host.
     */
    fun url(
        host: String,
        path: String,
    ): String {
        val authority = if (edgeOverride == null) host else "$host:${edgeOverride.port}"
        return "https://$authority$path"
    }

    fun serverClient(): OkHttpClient = client(sslContext(null))

    fun mtlsClient(identity: ArcTunnelIdentity): OkHttpClient = client(mtlsContext(identity))

    /** The control stream (a duplex HTTP/2 POST) may stay idle for long stretches, so reads never time out. */
    fun controlClient(identity: ArcTunnelIdentity): OkHttpClient = mtlsClient(identity).newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build()

    /** Dial-back connector using an mTLS context for the identity and a server-only TLS context. */
    fun dialBack(
        controlHost: String,
        identity: ArcTunnelIdentity,
    ): ArcTunnelDialBack =
        ArcTunnelDialBack(
            controlHost,
            mtlsContext(identity),
            sslContext(null),
            edgeOverride != null,
        )

    fun close() {
        // Only idle pooled connections are evicted; in-flight calls keep theirs.
        base.connectionPool.evictAll()
    }

    private fun mtlsContext(identity: ArcTunnelIdentity): SSLContext = sslContext(DynamicIdentityKeyManager(identity))

    /**
     * Client-only key manager serving the identity's current credential; the credential picked
     * during alias selection is remembered per thread for the chain and key lookups.
     */
    class DynamicIdentityKeyManager(
        private val identity: ArcTunnelIdentity,
    ) : X509ExtendedKeyManager() {
        // Alias selection, chain lookup and key lookup run on the handshake thread. Remembering
        // the credential here keeps the chain and key from the same credential if the identity
        // changes between calls.
        private val selected = ThreadLocal<ArcTunnelCred>()

        // Each alias selection reads the identity afresh, so a new handshake uses the current
        // credential.
        private fun pick(): String = identity.identityCred().also(selected::set).alias

        // Covers chain or key lookups made on a thread that never selected an alias.
        private fun cred(): ArcTunnelCred = selected.get() ?: identity.identityCred().also(selected::set)

        override fun getClientAliases(
            keyType: String?,
            issuers: Array<Principal>?,
        ): Array<String> = arrayOf(pick())

        override fun chooseClientAlias(
            keyType: Array<String>?,
            issuers: Array<Principal>?,
            socket: Socket?,
        ): String = pick()

        override fun chooseEngineClientAlias(
            keyType: Array<String>?,
            issuers: Array<Principal>?,
            engine: SSLEngine?,
        ): String = pick()

        override fun getCertificateChain(alias: String?): Array<X509Certificate> = cred().chain.toTypedArray()

        override fun getPrivateKey(alias: String?): PrivateKey = cred().key

        // Server-side selection always returns null; this manager only authenticates as a client.
        override fun getServerAliases(
            keyType: String?,
            issuers: Array<Principal>?,
        ): Array<String>? = null

        override fun chooseServerAlias(
            keyType: String?,
            issuers: Array<Principal>?,
            socket: Socket?,
        ): String? = null

        override fun chooseEngineServerAlias(
            keyType: String?,
            issuers: Array<Principal>?,
            engine: SSLEngine?,
        ): String? = null
    }

    private fun sslContext(km: X509ExtendedKeyManager?): SSLContext =
        SSLContext.getInstance("TLS").apply {
            // A null key manager means no client certificate is offered.
            init(km?.let { arrayOf<KeyManager>(it) }, arrayOf<TrustManager>(trust), SecureRandom())
        }

    private fun client(ctx: SSLContext): OkHttpClient = base.newBuilder().sslSocketFactory(ctx.socketFactory, trust).build()

    private fun loadRoots(pem: String): KeyStore =
        KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            val factory = CertificateFactory.getInstance("X.509")
            // Each certificate in the PEM is stored in order as root0, root1, and so on.
            factory
                .generateCertificates(pem.byteInputStream(Charsets.UTF_8))
                .forEachIndexed { index, certificate ->
                    setCertificateEntry("root$index", certificate)
                }
        }

    private fun trustManager(roots: KeyStore?): X509TrustManager =
        TrustManagerFactory
            .getInstance(
                TrustManagerFactory.getDefaultAlgorithm(),
            ).apply { init(roots) }
            .trustManagers
            .filterIsInstance<X509TrustManager>()
            .first()
}
