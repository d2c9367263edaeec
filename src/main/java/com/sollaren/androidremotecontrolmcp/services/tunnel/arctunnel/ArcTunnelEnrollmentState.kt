package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

/**
 * Observable ArcTunnel enrollment state for the UI: [Idle], [Enrolling], or [Failed] with a message.
 */
sealed class ArcTunnelEnrollmentState {
    data object Idle : ArcTunnelEnrollmentState()

    /**
     * Only Failed carries data. Idle and Enrolling are singletons, so equality checks are identity
     * checks.
     */
    data object Enrolling : ArcTunnelEnrollmentState()

    /** Enrollment failed. */
    data class Failed(
        val message: String,
    ) : ArcTunnelEnrollmentState()
}
