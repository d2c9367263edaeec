package com.sollaren.androidremotecontrolmcp.ui.viewmodels

/**
 * Result of loading the ArcTunnel public URL.
 */
public sealed class ArcTunnelUrlState {
    /** The URL is still being loaded. */
    public data object Loading : ArcTunnelUrlState()

    /** Not enrolled, so there is no URL. */
    public data object NotEnrolled : ArcTunnelUrlState()

    /** Enrolled, with the resolved public URL. */
    public data class Enrolled(
        public val url: String,
    ) : ArcTunnelUrlState()
}
