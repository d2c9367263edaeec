package com.sollaren.androidremotecontrolmcp.services.screencapture

/**
 * Provider interface for the Android SDK API level.
 */
interface ApiLevelProvider {
    /**
     * Callers can be handed a fixed level instead of the device's.
     */
    val sdkInt: Int
}
