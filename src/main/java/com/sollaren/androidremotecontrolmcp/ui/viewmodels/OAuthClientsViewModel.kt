/*
 * Exposes the repository's clients as a StateFlow for the screen and passes revocations to the
 * repository. The list starts empty and is collected upstream only while subscribed, staying
 * active for FLOW_TIMEOUT_MS after the last subscriber leaves.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollaren.androidremotecontrolmcp.data.repository.OAuthClientRepository
import com.sollaren.androidremotecontrolmcp.mcp.oauth.OAuthClient
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for the OAuth clients screen.
 */
@HiltViewModel
class OAuthClientsViewModel
    @Inject
    constructor(
        private val repository: OAuthClientRepository,
        private val ioDispatcher: CoroutineDispatcher,
    ) : ViewModel() {
        /**
         * Live list of registered clients from the repository.
         */
        val clients: StateFlow<List<OAuthClient>> =
            repository
                .observeClients()
                .stateIn(viewModelScope, SharingStarted.WhileSubscribed(FLOW_TIMEOUT_MS), emptyList())

        /**
         * Revokes [clientId] on the IO dispatcher.
         */
        fun revoke(clientId: String) {
            // Runs in viewModelScope, so a revoke still pending when the ViewModel is cleared is
            // cancelled; the call returns at once without waiting.
            viewModelScope.launch(ioDispatcher) {
                repository.revoke(clientId)
            }
        }

        private companion object {
            const val FLOW_TIMEOUT_MS = 5_000L
        }
    }
