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
    /** Notification events, from all apps or filtered by [packages] as [filterMode] says. */
    data class NotificationsSource(
        val enabled: Boolean = false,
        val filterMode: FilterMode = FilterMode.ALL,
        val packages: Set<String> = emptySet(),
    ) {
        /** Whether a notification posted by [packageName] is sent. */
        fun allows(packageName: String): Boolean =
            when (filterMode) {
                FilterMode.ALL -> true
                FilterMode.BLACKLIST -> packageName !in packages
                FilterMode.WHITELIST -> packageName in packages
            }
    }

    enum class FilterMode { ALL, BLACKLIST, WHITELIST }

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
