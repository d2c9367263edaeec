package com.sollaren.androidremotecontrolmcp.services.tunnel

import io.netty.buffer.ByteBufAllocator
import io.netty.handler.codec.http2.Http2SecurityUtil
import io.netty.handler.ssl.SslContext
import io.netty.handler.ssl.SslContextBuilder
import io.netty.handler.ssl.SslHandler
import io.netty.handler.ssl.SslProvider
import io.netty.handler.ssl.SupportedCipherSuiteFilter
import java.net.Socket
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate
import javax.net.ssl.SSLEngine
import javax.net.ssl.X509ExtendedKeyManager
import kotlin.text.startsWith

/**
 * Adapts the tunnel's TLS material to Netty. [SslContextBuilder.forServer] needs a [KeyManager];
 * this serves the single certificate chain of [TunnelTlsMaterial] for any key type matching the
 * private key's algorithm, and offers no client certificates.
 * The JDK provider keeps the negotiation on the platform provider.
 */
internal object TunnelTlsContext {

    /**
     * getCertificateChain and getPrivateKey answer only to this alias; any other name gets null.
     */
    private const val ALIAS = "tunnel"

    /** The name the handler is installed under. */
    const val HANDLER_NAME = "ssl"

    /** The server advertises h2 first, then http/1.1 — HTTP/2 is preferred, HTTP/1.1 is the fallback. */
    private val PROTOCOLS = arrayOf("h2", "http/1.1")

    /** Builds a server TLS context from the given material. */
    fun create(material: TunnelTlsMaterial): SslContext =
        SslContextBuilder.forServer(KeyManager(material))
            .sslProvider(SslProvider.JDK)
            // Http2SecurityUtil.CIPHERS is the HTTP/2-compliant cipher set; filtering keeps only
            // the suites the provider actually supports.
            .ciphers(Http2SecurityUtil.CIPHERS, SupportedCipherSuiteFilter.INSTANCE)
            .build()

    /**
     * A fresh, non-shared [SslHandler] per channel — the engine is stateful and must never be
     * reused across connections.
     */
    fun newHandler(context: SslContext, allocator: ByteBufAllocator): SslHandler {
        // Each channel gets its own engine, so one connection's TLS state never carries into
        // another.
        val engine = context.newEngine(allocator)
        // ALPN: advertise h2 first so it is selected when the peer offers it; http/1.1 remains
        // the fallback for clients that don't offer h2.
        val sslParameters = engine.sslParameters
        // Order matters: the peer's first match in this list wins, so h2 must stay ahead of
        // http/1.1.
        sslParameters.applicationProtocols = PROTOCOLS
        // The getter hands back a copy, so the edited parameters only take effect once set back on
        // the engine.
        engine.sslParameters = sslParameters
        return SslHandler(engine)
    }

    private class KeyManager(material: TunnelTlsMaterial) : X509ExtendedKeyManager() {

        private val key: PrivateKey = material.privateKey
        /**
         * Copied into an array once, so later changes to the list never reach the handshake.
         */
        private val chain: Array<X509Certificate> = material.chain.toTypedArray()

        /** Our single credential, for any key type matching the private key's algorithm. */
        private fun alias(keyType: String?): String? =
            if (keyType == null || keyType.startsWith(key.algorithm)) ALIAS else null

        /**
         * A key type not starting with the key's algorithm, e.g. "RSA" against an EC key, gets
         * null; "EC_EC" still matches "EC".
         */
        override fun chooseEngineServerAlias(
            keyType: String?,
            issuers: Array<Principal>?,
            engine: SSLEngine?,
        ): String? = alias(keyType)

        override fun chooseServerAlias(
            keyType: String?,
            issuers: Array<Principal>?,
            socket: Socket?,
        ): String? = alias(keyType)

        override fun getServerAliases(
            keyType: String?,
            issuers: Array<Principal>?,
        ): Array<String>? = alias(keyType)?.let { arrayOf(it) }

        /**
         * A clone each time, so callers that modify the returned array never alter the stored
         * chain.
         */
        override fun getCertificateChain(alias: String?): Array<X509Certificate>? =
            if (alias == ALIAS) chain.clone() else null

        override fun getPrivateKey(alias: String?): PrivateKey? =
            if (alias == ALIAS) key else null

        // Server side only: no client credentials are ever offered.
        override fun chooseClientAlias(
            keyType: Array<out String>?,
            issuers: Array<Principal>?,
            socket: Socket?,
        ): String? = null

        override fun getClientAliases(
            keyType: String?,
            issuers: Array<Principal>?,
        ): Array<String>? = null
    }
}
