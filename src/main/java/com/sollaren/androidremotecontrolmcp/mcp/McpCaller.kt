package com.sollaren.androidremotecontrolmcp.mcp

import java.security.MessageDigest
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Identità del chiamante per una richiesta MCP: l'hash SHA-256 del bearer token inviato
 * nell'header `Authorization` (mai il token grezzo), oppure [OPEN] quando il chiamante non
 * ha fornito un bearer (tutti i chiamanti senza token condividono un namespace unico).
 */
class McpCaller private constructor(val id: String) : AbstractCoroutineContextElement(Key) {
    /**
     * The companion is also the context key, so coroutineContext[McpCaller] reads the current
     * caller.
     */
    companion object Key : CoroutineContext.Key<McpCaller> {
        private const val BEARER_PREFIX = "Bearer "
        const val OPEN = "open"

        /**
         * Deriva l'identità dall'header di autorizzazione grezzo. Nessun bearer (assente,
         * vuoto o non-bearer) produce [OPEN].
         */
        fun of(authorizationHeader: String?): McpCaller {
            // The prefix match ignores case and the rest is trimmed, so "bearer x" counts as a
            // bearer and "Bearer   " yields OPEN.
            val token = authorizationHeader
                ?.takeIf { it.startsWith(BEARER_PREFIX, ignoreCase = true) }
                ?.substring(BEARER_PREFIX.length)
                ?.trim()
                .orEmpty()
            val id = if (token.isEmpty()) OPEN else sha256Hex(token)
            return McpCaller(id)
        }

        private fun sha256Hex(text: String): String {
            // A 32-byte digest becomes 64 lowercase hex characters, and only this hash is kept as
            // the id.
            val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            return buildString(digest.size * 2) {
                digest.forEach { byte -> append("%02x".format(byte)) }
            }
        }
    }
}
