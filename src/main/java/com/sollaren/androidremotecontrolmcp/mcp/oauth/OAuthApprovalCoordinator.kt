package com.sollaren.androidremotecontrolmcp.mcp.oauth

import kotlinx.coroutines.flow.StateFlow

/** The queue of authorizations the user decides on, between the server and the approval screen. */
interface OAuthApprovalCoordinator {
    fun observePending(): StateFlow<List<PendingApproval>>

    suspend fun approve(
        id: String,
        nowMs: Long,
    )

    suspend fun deny(id: String)

    /** Queues [approval] and waits for the decision: true when approved before it expired. */
    suspend fun awaitDecision(approval: PendingApproval): Boolean
}
