package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A saved arc-tunnel identity record.
 *
 * Serialized with snake_case field names via [SerialName].
 */
@Serializable
data class ArcTunnelSavedIdentity(
    val name: String,
    @SerialName("base_address") val baseAddress: String,
    @SerialName("identity_alias") val identityAlias: String,
    @SerialName("prev_identity_alias") val prevIdentityAlias: String = "",
    @SerialName("tls_alias") val tlsAlias: String,
    @SerialName("identity_chain") val identityChain: String,
    @SerialName("public_chain") val publicChain: String = "",
    val ca: String = "",
    val generation: Int = 0,
    @SerialName("ct_last_id") val ctLastId: String = "",
    @SerialName("ct_flagged") val ctFlagged: List<String> = emptyList(),
    @SerialName("ct_alert_pubkey") val ctAlertPubkey: String = "",
    @SerialName("ct_last_check_ms") val ctLastCheckMs: Long = 0,
)
