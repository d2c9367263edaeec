package com.sollaren.androidremotecontrolmcp.services.accessibility

/**
 * A screen state as get_screen_state reported it: the parsed [windows], their [formatted] text,
 * and the callers ([com.sollaren.androidremotecontrolmcp.mcp.McpCaller] ids) it was [sentTo].
 */
data class ScreenStateSnapshot(
    val windows: MultiWindowResult,
    val formatted: String,
    val sentTo: Set<String> = emptySet(),
)

/**
 * Holds the last reported screen state, shared by the screen tools and the server (one
 * singleton), so a repeated get_screen_state can tell a caller that was sent this state that
 * nothing changed instead of sending the whole tree again. Any other caller, or one that starts a
 * new MCP session ([forget]), gets the tree; the server invalidates it all when it stops.
 */
interface ScreenStateSnapshotCache {
    /** The last snapshot [put], or `null` after [invalidate]. */
    fun get(): ScreenStateSnapshot?

    fun put(snapshot: ScreenStateSnapshot)

    /** Takes [caller] out of the last snapshot's [ScreenStateSnapshot.sentTo]. */
    fun forget(caller: String)

    fun invalidate()
}
