package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import kotlinx.coroutines.flow.StateFlow

/**
 * Owns the ArcTunnel account lifecycle (enrol / rotate) and exposes its progress as [state].
 * Every call names the [ArcTunnelEnv] it works on.
 */
interface ArcTunnelEnrollment {
    /**
     * StateFlow always holds a current value, so a new collector sees the present enrolment
     * progress at once. A slow collector may miss intermediate states, because values are
     * conflated.
     */
    val state: StateFlow<ArcTunnelEnrollmentState>

    /** The [ArcTunnelNet] transport for [env]. */
    fun net(env: ArcTunnelEnv): ArcTunnelNet

    /** The persisted identity store for [env]. */
    fun store(env: ArcTunnelEnv): ArcTunnelIdentityStore

    /** The persisted public URL, or null when never enrolled. */
    fun savedUrl(env: ArcTunnelEnv): String?

    /** The persisted Certificate Transparency alert, or null when there is none. */
    fun savedCtAlert(env: ArcTunnelEnv): ArcTunnelCtAlert?

    /** Starts a fresh account enrolment. */
    fun requestEnroll(env: ArcTunnelEnv)

    /** Starts a key rotation for the persisted identity. */
    fun requestRotate(env: ArcTunnelEnv)

    /** Runs an enrolment, or a key rotation when [rotate] is true. */
    suspend fun execute(env: ArcTunnelEnv, rotate: Boolean)

    /** Drops the alert after the user dismissed it. */
    suspend fun dismissCtAlert(env: ArcTunnelEnv)

    /**
     * Loads the persisted identity ready for use by the tunnel. Null when the Environment holds
     * none.
     */
    suspend fun readyIdentity(env: ArcTunnelEnv): ArcTunnelIdentity?

    /** Re-issues and persists [identity]'s certificate. */
    suspend fun renew(identity: ArcTunnelIdentity, nonce: String?)
}
