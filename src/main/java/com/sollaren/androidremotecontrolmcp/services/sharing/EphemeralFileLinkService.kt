package com.sollaren.androidremotecontrolmcp.services.sharing

import com.sollaren.androidremotecontrolmcp.services.storage.FileBytesResult
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Short-lived links to a file, served by the MCP server at [PATH_PREFIX] + token, so a person or
 * another program can fetch a file the client chose without a bearer token. The token is the
 * only secret, so it is long and random.
 */
interface EphemeralFileLinkService {
    /** Registers [file] for [ttlMillis] and returns its token. */
    fun create(
        file: FileBytesResult,
        ttlMillis: Long,
    ): String

    /** The file behind [token], or null when it is unknown or expired. */
    fun resolve(token: String): FileBytesResult?

    /** Drops every link; the server calls it when it stops, so no link outlives it. */
    fun clear()

    companion object {
        const val PATH_PREFIX = "/shared-files/"
    }
}

/** One instance holds the table that the tool fills and the server's route reads. */
@Singleton
class EphemeralFileLinkServiceImpl
    @Inject
    constructor() : EphemeralFileLinkService {
        private class Link(
            val file: FileBytesResult,
            val expiresAt: Long,
        )

        private val links = ConcurrentHashMap<String, Link>()
        private val random = SecureRandom()

        override fun create(
            file: FileBytesResult,
            ttlMillis: Long,
        ): String {
            val now = System.currentTimeMillis()
            // Expired links are dropped here, so the table holds only live ones between creations.
            links.values.removeIf { it.expiresAt <= now }
            val token = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(TOKEN_BYTES).also(random::nextBytes))
            links[token] = Link(file, now + ttlMillis)
            return token
        }

        override fun resolve(token: String): FileBytesResult? {
            val link = links[token] ?: return null
            if (link.expiresAt > System.currentTimeMillis()) return link.file
            links.remove(token)
            return null
        }

        override fun clear() = links.clear()

        private companion object {
            const val TOKEN_BYTES = 32
        }
    }
