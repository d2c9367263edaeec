package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

/**
 * A suspicious Certificate Transparency issuance for the user's FQDN.
 * @param fqdn The hostname whose certificates were detected.
 * @param pubkeySha256 SHA-256 fingerprint of the unrecognized public key.
 */
data class ArcTunnelCtAlert(
    val fqdn: String,
    val pubkeySha256: String,
)
