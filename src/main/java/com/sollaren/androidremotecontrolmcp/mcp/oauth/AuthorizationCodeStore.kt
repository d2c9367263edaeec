package com.sollaren.androidremotecontrolmcp.mcp.oauth

/**
 * Authorization codes issued after approval, each kept with the request it answers until `/token`
 * redeems it once or it expires.
 */
interface AuthorizationCodeStore {
    suspend fun put(
        code: String,
        grant: PendingAuthorizeRequest,
        nowMs: Long,
    )

    /** Returns the grant of a live [code] and removes it, or null if unknown, used or expired. */
    suspend fun consume(
        code: String,
        nowMs: Long,
    ): PendingAuthorizeRequest?
}
