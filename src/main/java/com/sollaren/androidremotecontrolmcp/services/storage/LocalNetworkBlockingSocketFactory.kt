package com.sollaren.androidremotecontrolmcp.services.storage

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress

import javax.net.SocketFactory

/**
 * A [SocketFactory] that enforces the "Block Local Network Downloads" setting at the TCP
 * level.
 *
 * The address checked is the one that will actually be connected to; an endpoint whose
 * address is not resolved is refused as well.
 */
class LocalNetworkBlockingSocketFactory(
    private val isBlocked: (InetAddress) -> Boolean = ::isLocalNetworkAddress,
) : SocketFactory() {
    /**
     * Every socket, even an unconnected one a client connects later, is a BlockingSocket, so every
     * path goes through the check.
     */
    override fun createSocket(): Socket = BlockingSocket(isBlocked)

    /**
     * InetSocketAddress resolves the host here. A failed lookup leaves it unresolved, and connect
     * then refuses it.
     */
    override fun createSocket(
        host: String,
        port: Int,
    ): Socket = connected(InetSocketAddress(host, port), null)

    override fun createSocket(
        host: String,
        port: Int,
        localHost: InetAddress,
        localPort: Int,
    ): Socket = connected(InetSocketAddress(host, port), InetSocketAddress(localHost, localPort))

    override fun createSocket(
        host: InetAddress,
        port: Int,
    ): Socket = connected(InetSocketAddress(host, port), null)

    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int,
    ): Socket = connected(InetSocketAddress(address, port), InetSocketAddress(localAddress, localPort))

    /**
     * The local endpoint is bound before connecting. On any IOException, including the blocked
     * exception, the socket is closed before rethrowing so it does not leak.
     */
    private fun connected(
        endpoint: InetSocketAddress,
        local: InetSocketAddress?,
    ): Socket {
        val socket = createSocket()
        return try {
            if (local != null) {
                socket.bind(local)
            }
            socket.connect(endpoint)
            socket
        } catch (e: IOException) {
            socket.close()
            throw e
        }
    }

    /** A socket that refuses to connect to unresolved or local addresses. */
    private class BlockingSocket(
        private val isBlocked: (InetAddress) -> Boolean,
    ) : Socket() {
        /**
         * Socket.connect(endpoint) delegates to this overload with timeout 0, so both entry points
         * are checked.
         */
        override fun connect(
            endpoint: SocketAddress,
            timeout: Int,
        ) {
            // The address is null for an unresolved endpoint, and a non-InetSocketAddress endpoint
            // also yields null. Both are refused.
            val address = (endpoint as? InetSocketAddress)?.address
                ?: throw LocalNetworkDownloadBlockedException.unchecked(endpoint)
            if (isBlocked(address)) {
                throw LocalNetworkDownloadBlockedException(endpoint)
            }
            // The check runs before super.connect, so no connection attempt reaches a blocked
            // address.
            super.connect(endpoint, timeout)
        }
    }
}
