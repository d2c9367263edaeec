package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelEnrollmentState
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelRenewalState
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.ArcTunnelUrlState

/**
 * Snapshot of the ARC Tunnel settings + live state shown by the ARC Tunnel settings card.
 */
internal data class ArcTunnelSettingsState(
    val tunnelEnabled: Boolean,
    val enabled: Boolean,
    val ctCheckEnabled: Boolean,
    val baseAddress: String,
    val baseAddressValid: Boolean,
    val url: ArcTunnelUrlState,
    val enrollmentState: ArcTunnelEnrollmentState,
    val enrollmentRequested: Boolean,
    // Live self-renewal state; Idle unless given.
    val renewal: ArcTunnelRenewalState = ArcTunnelRenewalState.Idle,
)
