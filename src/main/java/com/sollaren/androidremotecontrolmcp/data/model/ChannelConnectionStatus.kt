package com.sollaren.androidremotecontrolmcp.data.model

/**
 * Connection status of a channel.
 */
sealed class ChannelConnectionStatus {
    /** No connection established. */
    data object Idle : ChannelConnectionStatus()

    /** Connection is active. */
    data object Active : ChannelConnectionStatus()

    /** Connection failed with an error. */
    data class Error(val message: String) : ChannelConnectionStatus()
}
