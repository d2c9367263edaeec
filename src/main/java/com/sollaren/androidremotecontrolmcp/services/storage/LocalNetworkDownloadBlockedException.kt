package com.sollaren.androidremotecontrolmcp.services.storage

import java.io.IOException
import java.net.InetSocketAddress
import java.net.SocketAddress

/**
 * Raised when an outbound download is rejected because its destination is a local (non
 * globally-routable) address and the "Block Local Network Downloads" storage setting is on.
 */
class LocalNetworkDownloadBlockedException private constructor(
    message: String,
) : IOException(message) {
    /**
     * This is for resolved addresses that are local. The private primary constructor limits
     * messages to this form and the unchecked one.
     */
    constructor(endpoint: SocketAddress) : this(
        "connection to ${describe(endpoint)} refused: it is a local network address and " +
            "$SWITCH_ENABLED",
    )

    companion object {
        private const val SWITCH_ENABLED =
            "'Block Local Network Downloads' is enabled in the storage settings"

        /**
         * Raised when the destination address cannot be determined, for instance because the
         * endpoint is not resolved.
         */
        fun unchecked(endpoint: SocketAddress): LocalNetworkDownloadBlockedException =
            LocalNetworkDownloadBlockedException(
                "connection to ${describe(endpoint)} refused: its address could not be " +
                    "checked while $SWITCH_ENABLED",
            )

        private fun describe(endpoint: SocketAddress): String =
            (endpoint as? InetSocketAddress)?.let { "${it.hostString}:${it.port}" } ?: endpoint.toString()
    }
}
