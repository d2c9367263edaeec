package com.sollaren.androidremotecontrolmcp.services.accessibility

/** A screen state as get_screen_state reported it: the parsed [windows] and their [formatted] text. */
data class ScreenStateSnapshot(
    val windows: MultiWindowResult,
    val formatted: String,
)

/**
 * Holds the last reported screen state, shared by the screen tools and the server (one
 * singleton), so a repeated get_screen_state can tell the client that nothing changed instead of
 * sending the whole tree again. The server invalidates it when it stops, so a new client starts
 * from a full state.
 */
interface ScreenStateSnapshotCache {
    /** The last snapshot [put], or `null` after [invalidate]. */
    fun get(): ScreenStateSnapshot?

    fun put(snapshot: ScreenStateSnapshot)

    fun invalidate()
}
