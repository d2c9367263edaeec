/*
 * Exposes the coordinator's pending-approval flow to the UI and forwards approve or deny choices
 * to it. Each choice is launched in viewModelScope on the injected dispatcher, so it returns at
 * once and is cancelled if the view model is cleared first.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollaren.androidremotecontrolmcp.mcp.oauth.OAuthApprovalCoordinator
import com.sollaren.androidremotecontrolmcp.mcp.oauth.PendingApproval
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Drives the approval dialog: surfaces the live pending queue and forwards the operator's
 * decisions to the coordinator.
 */
public class ApprovalViewModel
    @Inject
    constructor(
        private val coordinator: OAuthApprovalCoordinator,
        private val ioDispatcher: CoroutineDispatcher,
    ) : ViewModel() {
        /** Live list of unresolved approvals. */
        public val pending: StateFlow<List<PendingApproval>> = coordinator.observePending()

        public fun approve(id: String) {
            viewModelScope.launch(ioDispatcher) {
                // The timestamp is taken inside the coroutine, so it marks when the dispatcher
                // runs the call rather than when approve was invoked.
                coordinator.approve(id, System.currentTimeMillis())
            }
        }

        public fun deny(id: String) {
            viewModelScope.launch(ioDispatcher) {
                coordinator.deny(id)
            }
        }
    }
