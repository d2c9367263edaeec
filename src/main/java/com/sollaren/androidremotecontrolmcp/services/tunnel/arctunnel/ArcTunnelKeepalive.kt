package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.os.ParcelFileDescriptor
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import android.util.Log
import java.io.FileDescriptor
import java.io.IOException
import java.io.UncheckedIOException
import java.net.Socket

/**
 * TCP keepalive for the dial-back socket, with short probe timers so a peer that silently
 * died is noticed without waiting for an OS timeout.
 */
object ArcTunnelKeepalive {

    /** Send a probe after this many idle seconds. */
    const val IDLE_S: Int = 10

    /** Seconds between keepalive probes. */
    const val INTERVAL_S: Int = 5

    /** Unanswered probes before the connection counts dead. */
    const val COUNT: Int = 3

    // Option values from <linux/tcp.h>.
    private const val TCP_KEEPIDLE = 4 // TCP_KEEPIDLE (linux/tcp.h)
    private const val TCP_KEEPINTVL = 5 // TCP_KEEPINTVL (linux/tcp.h)
    private const val TCP_KEEPCNT = 6 // TCP_KEEPCNT (linux/tcp.h)

    private const val TAG = "MCP:ArcTunnelKeepalive"
    private const val NOT_SET = "keepalive not set up on the dial-back socket"

    /**
     * A failure enabling keepalive or setting the probe timers is logged, not propagated: the
     * connection still works without them. Caught causes:
     * - [ErrnoException]: setting a TCP_KEEP* option failed.
     * - [IOException]: an I/O error on the socket or its descriptor.
     * - [UncheckedIOException]: `fromSocket` failing on the socket.
     */
    fun enable(socket: Socket) {
        try {
            // SO_KEEPALIVE must be on, or the TCP_KEEP* timers set below have no effect.
            socket.keepAlive = true
            // The descriptor is only needed to set the options, so it is closed right after.
            val descriptor = ParcelFileDescriptor.fromSocket(socket)
            if (descriptor == null) {
                Log.w(TAG, "$NOT_SET: the socket has no descriptor")
                return
            }
            // fromSocket holds a duplicate descriptor, so closing it here leaves the socket open.
            descriptor.use { setTimers(it.fileDescriptor) }
        } catch (e: ErrnoException) {
            Log.w(TAG, NOT_SET, e)
        } catch (e: IOException) {
            Log.w(TAG, NOT_SET, e)
        } catch (e: UncheckedIOException) {
            Log.w(TAG, NOT_SET, e)
        }
    }

    /**
     * Options are set in order. If one throws, the later ones stay unset and the earlier ones
     * remain applied.
     */
    private fun setTimers(fd: FileDescriptor) {
        // A silent peer is declared dead after about 10 s idle plus 3 unanswered probes 5 s apart,
        // roughly 25 s.
        Os.setsockoptInt(fd, OsConstants.IPPROTO_TCP, TCP_KEEPIDLE, IDLE_S)
        Os.setsockoptInt(fd, OsConstants.IPPROTO_TCP, TCP_KEEPINTVL, INTERVAL_S)
        Os.setsockoptInt(fd, OsConstants.IPPROTO_TCP, TCP_KEEPCNT, COUNT)
    }
}
