package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payload of a tunnel open request.
 *
 * @property token Opaque token; must be non-empty.
 * @property addr Upstream address; must be non-empty.
 * @property useHttps Whether the upstream connection uses HTTPS.
 * @property useMtls Whether a client certificate is presented; only allowed together with [useHttps].
 */
@Serializable
data class ArcTunnelOpenPayload(
    val token: String = "",
    val addr: String = "",
    @SerialName("use_https") val useHttps: Boolean = false,
    @SerialName("use_mtls") val useMtls: Boolean = false,
) {
    /**
     * Fields default to empty when absent from the decoded input, so a missing token or addr
     * decodes without error and is rejected here.
     */
    fun isValid(): Boolean {
        if (token.isEmpty() || addr.isEmpty()) return false
        // mTLS without HTTPS is rejected.
        if (!useHttps && useMtls) return false
        return true
    }
}
