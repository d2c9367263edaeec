package com.sollaren.androidremotecontrolmcp.mcp.oauth

/** Issues and checks the OAuth tokens, signed with the per-install secret from the settings. */
interface JwtTokenService {
    /** An access token for [clientId], valid for the resource [audience]. */
    suspend fun issueAccessToken(
        clientId: String,
        audience: String,
        scope: String,
    ): String

    suspend fun issueRefreshToken(
        clientId: String,
        audience: String,
        scope: String,
    ): String

    /** The client id of a well-signed, unexpired access token for [audience], else null. */
    suspend fun verifyAccessToken(
        token: String,
        audience: String,
    ): String?

    /** The claims of a well-signed, unexpired refresh token, else null. */
    suspend fun verifyRefreshToken(token: String): RefreshTokenClaims?

    companion object {
        const val ACCESS_TOKEN_LIFETIME_SECONDS = 3_600L
    }
}
