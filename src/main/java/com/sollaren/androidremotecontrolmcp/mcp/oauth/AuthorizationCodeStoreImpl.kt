package com.sollaren.androidremotecontrolmcp.mcp.oauth

import javax.inject.Inject
import javax.inject.Singleton

/** In memory: codes live for seconds, so a restart losing them costs one retry. */
@Singleton
class AuthorizationCodeStoreImpl
    @Inject
    constructor() : AuthorizationCodeStore {
        // The pending-request store already is single-use and expiring, keyed by any string.
        private val codes = PendingAuthorizeStore()

        override suspend fun put(
            code: String,
            grant: PendingAuthorizeRequest,
            nowMs: Long,
        ) = codes.put(code, grant, nowMs)

        override suspend fun consume(
            code: String,
            nowMs: Long,
        ): PendingAuthorizeRequest? = codes.consume(code, nowMs)
    }
