package com.sollaren.androidremotecontrolmcp.data.model

/**
 * Identifies which tunnel provider is active.
 *
 * Each provider carries the value used to identify it over ADB.
 */
enum class TunnelProviderType(val adbValue: String) {
    ARC_TUNNEL("android-remote-control-mcp-tunneld"),
    CLOUDFLARE("CLOUDFLARE"),
    NGROK("NGROK"),
    ;

    companion object {
        /**
         * Matches exactly and case-sensitively; returns null when no provider uses the value.
         */
        fun fromAdbValue(value: String): TunnelProviderType? =
            entries.find { it.adbValue == value }
    }
}
