package com.sollaren.androidremotecontrolmcp.mcp.oauth

import com.sollaren.androidremotecontrolmcp.data.model.ServerLogEntry
import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Holds each waiting authorization with the deferred its request suspends on. A decision or the
 * approval's expiry completes it and takes it off the list.
 */
@Singleton
class OAuthApprovalCoordinatorImpl
    @Inject
    constructor(
        private val serverLog: ServerLogRepository,
    ) : OAuthApprovalCoordinator {
        private val pending = MutableStateFlow<List<PendingApproval>>(emptyList())
        private val decisions = HashMap<String, CompletableDeferred<Boolean>>()

        override fun observePending(): StateFlow<List<PendingApproval>> = pending.asStateFlow()

        // An approval that expired while on screen can no longer be granted.
        override suspend fun approve(
            id: String,
            nowMs: Long,
        ) {
            val approval = pending.value.find { it.id == id } ?: return
            decide(approval, nowMs < approval.expiresAtMs)
        }

        override suspend fun deny(id: String) {
            pending.value.find { it.id == id }?.let { decide(it, false) }
        }

        override suspend fun awaitDecision(approval: PendingApproval): Boolean {
            val decision = CompletableDeferred<Boolean>()
            synchronized(decisions) { decisions[approval.id] = decision }
            pending.update { it + approval }
            val waitMs = approval.expiresAtMs - System.currentTimeMillis()
            return try {
                withTimeoutOrNull(waitMs) { decision.await() } ?: false
            } finally {
                synchronized(decisions) { decisions.remove(approval.id) }
                pending.update { list -> list.filterNot { it.id == approval.id } }
            }
        }

        private fun decide(
            approval: PendingApproval,
            approved: Boolean,
        ) {
            val decision = synchronized(decisions) { decisions[approval.id] } ?: return
            if (decision.complete(approved)) {
                val verb = if (approved) "approved" else "denied"
                serverLog.log(ServerLogEntry.Type.OAUTH, "Authorization $verb for ${approval.clientName}")
            }
        }
    }
