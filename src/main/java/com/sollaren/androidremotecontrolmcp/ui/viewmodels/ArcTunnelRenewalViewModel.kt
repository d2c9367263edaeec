/*
 * Hands the UI the renewals object's state flow unchanged and passes retry requests straight
 * through, with no scope or dispatcher of its own.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import androidx.lifecycle.ViewModel
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelRenewalState
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelRenewals
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * Exposes [ArcTunnelRenewals]'s renewal state as [renewal]; [retry] delegates directly to
 * [ArcTunnelRenewals.retry].
 */
public class ArcTunnelRenewalViewModel
    @Inject
    constructor(
        private val renewals: ArcTunnelRenewals,
    ) : ViewModel() {
        public val renewal: StateFlow<ArcTunnelRenewalState> = renewals.state

        public fun retry() {
            // Runs on the caller's thread; any threading is left to the renewals object.
            renewals.retry()
        }
    }
