package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

/**
 * Pure decision for WHETHER the client-side certificate-transparency check runs on a
 * given tunnel request: each request rolls [PERCENT]% on a fresh random sample and, only
 * when it lands inside that fraction, the monitor runs a check (still throttled to once
 * per [MIN_INTERVAL_MS]).
 *
 * Pure (no Android, no IO).
 */
object ArcTunnelCtTrigger {
    /** Percentage [0, 100) of requests that may trigger a check. */
    const val PERCENT = 1

    /** The roll range backing [PERCENT]: a uniform `nextInt(100)`. */
    const val ROLL_RANGE = 100

    /** At most one CT check per this window, regardless of how often the frequency roll
     * passes. 30 min. */
    const val MIN_INTERVAL_MS = 30L * 60L * 1000L

    /**
     * Whether a CT check should run for this request. All must hold: the monitor is
     * [enabled], [roll] lands inside [PERCENT] (`nextInt(ROLL_RANGE) < PERCENT`), and at
     * least [minIntervalMs] has passed since [lastCheckMs].
     *
     * @param enabled Whether detection is active at all.
     * @param roll A uniform sample in `[0, ROLL_RANGE)`.
     * @param nowMs Current epoch millis.
     * @param lastCheckMs Epoch millis of the most recent completed check (`0` if never).
     * @param minIntervalMs Minimum spacing between checks.
     * @return `true` when this request should run a check.
     */
    fun shouldCheck(
        enabled: Boolean,
        roll: Int,
        nowMs: Long,
        lastCheckMs: Long,
        minIntervalMs: Long = MIN_INTERVAL_MS,
    ): Boolean = enabled && roll < PERCENT && nowMs - lastCheckMs >= minIntervalMs
}
