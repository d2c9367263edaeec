package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import java.util.concurrent.atomic.AtomicLong

/**
 * Deferred certificate swap. [schedule] records when a fresh leaf was forged and [done] clears it
 * once the new leaf is live. [isDue] tells when the swap may happen: when no splice runs, when it
 * has waited [MAX_WAIT_MS], or when the served leaf is about to lapse.
 */
class ArcTunnelCertSwap(
    private val now: () -> Long = System::currentTimeMillis,
) {
    private val pendingSince = AtomicLong(NONE)

    /** Marks a fresh leaf as awaiting activation, stamped with the current time. */
    fun schedule() = pendingSince.set(now())

    /** Epoch ms when [schedule] last ran for the pending leaf, or [NONE]. */
    fun pending(): Long = pendingSince.get()

    /**
     * Whether [schedule]d work may activate now: the tunnel holds no spliced session, the wait
     * deadline has passed, or the currently served leaf is about to lapse. [servedNotAfterMs] is
     * the served chain head's `notAfter`.
     */
    fun isDue(
        activeSplices: Int,
        servedNotAfterMs: Long,
    ): Boolean {
        val since = pendingSince.get()
        // With nothing scheduled it is never due, whatever the splices or expiry.
        if (since == NONE) return false
        val t = now()
        // A leaf lapsing within 5 minutes makes it due even with live splices.
        return activeSplices == 0 ||
            t - since >= MAX_WAIT_MS ||
            servedNotAfterMs - t <= EXPIRY_MARGIN_MS
    }

    /** [started] is the timestamp the activation observed via [pending]. */
    fun done(started: Long) {
        // Clears only if no newer schedule ran since [started], so a leaf forged during activation
        // stays pending.
        pendingSince.compareAndSet(started, NONE)
    }

    companion object {
        /** "Never": valid epoch-ms values are positive. */
        const val NONE = 0L
        const val MAX_WAIT_MS = 24L * 60 * 60 * 1000
        const val EXPIRY_MARGIN_MS = 5L * 60 * 1000
    }
}
