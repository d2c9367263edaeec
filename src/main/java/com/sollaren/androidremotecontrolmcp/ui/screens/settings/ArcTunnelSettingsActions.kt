package com.sollaren.androidremotecontrolmcp.ui.screens.settings

/**
 * The event callbacks of the ARC Tunnel settings card, grouped into one value.
 */
internal data class ArcTunnelSettingsActions(
    val onBaseAddressChange: (String) -> Unit,
    val onBaseAddressCommit: () -> Unit,
    val onCtCheckChange: (Boolean) -> Unit,
    val onEnroll: () -> Unit,
    val onCancelEnrollment: () -> Unit,
    val onRotateName: () -> Unit,
    val onCancelRenewal: () -> Unit,
    val onRetryRenewal: () -> Unit,
)
