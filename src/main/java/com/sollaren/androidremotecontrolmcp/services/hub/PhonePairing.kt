package com.sollaren.androidremotecontrolmcp.services.hub

import java.net.URI
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The hub's registration contract. The hub knows a phone by an id derived from its bearer token,
 * and the phone signs each registration with a pairing key also derived from the bearer; the hub
 * learnt id and key when the user paired the phone, so it can check a registration without ever
 * holding the bearer itself.
 */
internal object PhonePairing {
    /** Only a public HTTPS address is worth registering: the hub's clients can reach no other. */
    fun registrableTunnelUrl(url: String): String? =
        runCatching { URI(url.trim()) }.getOrNull()
            ?.takeIf { it.scheme == "https" && !it.host.isNullOrEmpty() }
            ?.let { url.trim().trimEnd('/') }

    fun phoneId(bearer: String): String = sha256("phone-id:$bearer").toHex().take(ID_LENGTH)

    /** HMAC-SHA256 of `id \n url \n ts` under the pairing key; [ts] is in epoch seconds. */
    fun registrationSignature(
        bearer: String,
        id: String,
        url: String,
        ts: Long,
    ): String =
        Mac.getInstance(HMAC).run {
            init(SecretKeySpec(sha256("pairing-key:$bearer"), HMAC))
            doFinal("$id\n$url\n$ts".toByteArray()).toHex()
        }

    fun registrationBody(
        id: String,
        url: String,
        ts: Long,
        signature: String,
        notify: Boolean,
    ): String =
        buildJsonObject {
            put("id", id)
            put("url", url)
            put("ts", ts)
            put("sig", signature)
            put("notify", notify)
        }.toString()

    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())

    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }

    private const val HMAC = "HmacSHA256"
    private const val ID_LENGTH = 32
}
