package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import java.security.PrivateKey
import java.security.cert.X509Certificate

/**
 * Credential bundle: the keystore [alias], its certificate [chain] and the private [key] handle.
 */
class ArcTunnelCred(
    val alias: String,
    val chain: List<X509Certificate>,
    val key: PrivateKey,
)
