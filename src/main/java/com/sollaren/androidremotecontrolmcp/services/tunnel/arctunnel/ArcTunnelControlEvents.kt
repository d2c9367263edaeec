package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

/** Control-plane events a subscriber cares about. */
interface ArcTunnelControlEvents {
    /** The tunnel is bound under [node]. */
    fun onBound(node: String)

    /** The binding was released. */
    fun onUnbound()

    /** An attempt ended in error. */
    fun onAttemptFailed(reason: String)

    /** A dial-back failed; [message] describes it. */
    fun onDialBackFailed(message: String)

    /** A renew nudge arrived carrying [nonce]. */
    suspend fun onRenewNudge(nonce: String)
}
