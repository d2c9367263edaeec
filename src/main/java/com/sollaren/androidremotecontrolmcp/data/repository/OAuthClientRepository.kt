package com.sollaren.androidremotecontrolmcp.data.repository

import com.sollaren.androidremotecontrolmcp.mcp.oauth.OAuthClient
import kotlinx.coroutines.flow.Flow

/** The registered OAuth clients. A revoked client is gone, so its tokens no longer pass. */
interface OAuthClientRepository {
    fun observeClients(): Flow<List<OAuthClient>>

    suspend fun register(client: OAuthClient)

    suspend fun findClient(clientId: String): OAuthClient?

    /** Records that [clientId] obtained a token at [atMs]; unknown ids are ignored. */
    suspend fun recordUse(
        clientId: String,
        atMs: Long,
    )

    suspend fun revoke(clientId: String)
}
