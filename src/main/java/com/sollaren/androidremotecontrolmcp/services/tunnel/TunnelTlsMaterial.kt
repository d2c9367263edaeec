package com.sollaren.androidremotecontrolmcp.services.tunnel

import java.security.PrivateKey
import java.security.cert.X509Certificate

/**
 * The TLS material for one tunnel instance: the private key and its certificate chain.
 */
class TunnelTlsMaterial(
    val privateKey: PrivateKey,
    val chain: List<X509Certificate>,
)
