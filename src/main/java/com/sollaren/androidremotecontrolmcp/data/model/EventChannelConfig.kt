package com.sollaren.androidremotecontrolmcp.data.model

/**
 * Event channel settings: where events are pushed, with which token, and which sources feed it.
 * The defaults leave the channel off.
 */
data class EventChannelConfig(
    val enabled: Boolean = false,
    val endpointUrl: String = "",
    val authToken: String = "",
    val notifications: NotificationsSource = NotificationsSource(),
    val wifi: WifiSource = WifiSource(),
) {
    data class NotificationsSource(val enabled: Boolean = false)

    /** Wi-Fi events, limited to [ssids], each kind of event switched on its own. */
    data class WifiSource(
        val enabled: Boolean = false,
        val ssids: Set<String> = emptySet(),
        val notifyOnDiscovered: Boolean = true,
        val notifyOnLost: Boolean = true,
        val notifyOnConnected: Boolean = true,
        val notifyOnDisconnected: Boolean = true,
    )
}
