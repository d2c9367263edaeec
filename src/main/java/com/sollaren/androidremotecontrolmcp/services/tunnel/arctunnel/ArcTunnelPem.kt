package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.PublicKey
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64

/**
 * Small PEM / hex / SHA-256 helpers for the arc tunnel.
 */
object ArcTunnelPem {
    private const val LINE_LENGTH = 64
    private const val HEX_SHIFT = 4
    private const val HEX_RADIX = 16

    /**
     * Encode raw DER bytes as a PEM block. One PEM block per call; concatenate for chains.
     */
    fun encode(type: String, der: ByteArray): String {
        val b64 = Base64.getEncoder().encodeToString(der)
        // The Base64 text is wrapped at 64 characters per line. For example, 100 DER bytes give
        // 136 characters, split into lines of 64, 64 and 8.
        val wrapped = b64.chunked(LINE_LENGTH).joinToString("\n")
        return buildString {
            append("-----BEGIN ").append(type).append("-----\n")
            append(wrapped).append('\n')
            append("-----END ").append(type).append("-----\n")
        }
    }

    /** Concatenate the given certs into PEM blocks, in the given order. */
    fun chainPem(chain: List<X509Certificate>): String =
        chain.joinToString(separator = "") { encode("CERTIFICATE", it.encoded) }

    /**
     * Parse a PEM chain into [X509Certificate] instances. A blank input yields an empty list.
     *
     * @throws java.security.cert.CertificateException for a malformed PEM block.
     */
    fun parseChain(pem: String): List<X509Certificate> {
        if (pem.isBlank()) return emptyList()
        val cf = CertificateFactory.getInstance("X.509")
        // generateCertificates reads every concatenated PEM block in the stream, so a whole chain
        // parses in one call.
        return cf.generateCertificates(ByteArrayInputStream(pem.toByteArray(Charsets.UTF_8)))
            .map { it as X509Certificate }
    }

    /**
     * Decode a hex-encoded byte string (case-insensitive).
     *
     * @throws IllegalArgumentException if [hex] is not a non-empty, even-length hex string.
     */
    fun hexToBytes(hex: String): ByteArray {
        require(hex.isNotEmpty() && hex.length % 2 == 0) { "bad hex" }
        val out = ByteArray(hex.length / 2)
        for (i in out.indices) {
            val hi = Character.digit(hex[i * 2], HEX_RADIX)
            val lo = Character.digit(hex[i * 2 + 1], HEX_RADIX)
            // Character.digit returns -1 for a non-hex character, so input like "zz" fails with
            // the same message as a length error.
            require(hi >= 0 && lo >= 0) { "bad hex" }
            // For example, "Af" gives hi 10 and lo 15, so (10 shl 4) + 15 = 175, which is stored
            // as the signed byte -81.
            out[i] = ((hi shl HEX_SHIFT) + lo).toByte()
        }
        return out
    }

    /**
     * SHA-256 of the encoded public key, lowercase hex.
     */
    fun publicKeySha256(key: PublicKey): String {
        val md = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(key.encoded)
        // %02x pads each of the 32 digest bytes to two digits, including negative bytes, so the
        // result is always 64 characters.
        return digest.joinToString(separator = "") { "%02x".format(it) }
    }
}
