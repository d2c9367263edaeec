package com.sollaren.androidremotecontrolmcp.mcp

import java.security.KeyStore

/**
 * KeyStore and its password used to serve HTTPS.
 */
class HttpsMaterial(
    val keyStore: KeyStore,
    val keyStorePassword: CharArray,
)
