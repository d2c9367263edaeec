package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.util.Log
import java.io.IOException
import java.net.Socket

/** Socket helpers for the tunnel. */
object ArcTunnelSockets {
    private const val TAG = "MCP:ArcTunnelSockets"

    /** Closes the socket; a failed close is logged, never re-thrown. */
    fun closeQuietly(socket: Socket) {
        try {
            socket.close()
        } catch (e: IOException) {
            // Kept at debug level so a failed close during teardown never aborts the caller.
            Log.d(TAG, "socket close failed", e)
        }
    }
}
