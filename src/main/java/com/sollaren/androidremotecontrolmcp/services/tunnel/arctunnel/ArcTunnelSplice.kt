package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Two-way byte splice between a local socket and a dial-back connection. Either direction
 * ending tears down both.
 */
object ArcTunnelSplice {
    private const val TAG = "MCP:ArcTunnelSplice"
    private const val BUFFER = 16_384

    /** Pump both directions until either side closes, closing both when the first finishes. */
    suspend fun run(local: Socket, remote: ArcTunnelDialBack.Conn) {
        coroutineScope {
            val closed = AtomicBoolean(false)
            val closeBoth = {
                if (closed.compareAndSet(false, true)) {
                    ArcTunnelSockets.closeQuietly(local)
                    ArcTunnelSockets.closeQuietly(remote.socket)
                }
            }
            val up = launch(Dispatchers.IO) {
                // Streams are fetched inside copy, so an IOException from an already closed socket
                // ends that direction quietly.
                copy({ local.getInputStream() }, { remote.socket.getOutputStream() }, "upstream")
                // Closing both sockets unblocks the other pump's blocking read, so it ends too and
                // joinAll can return.
                closeBoth()
            }
            val down = launch(Dispatchers.IO) {
                copy({ remote.input }, { local.getOutputStream() }, "downstream")
                closeBoth()
            }
            try {
                joinAll(up, down)
            } finally {
                // Also runs when the caller is cancelled, because the pumps' blocking reads do not
                // respond to coroutine cancellation.
                closeBoth()
            }
        }
    }

    private fun copy(source: () -> InputStream, sink: () -> OutputStream, direction: String) {
        try {
            val input = source()
            val output = sink()
            val buf = ByteArray(BUFFER)
            var read = input.read(buf)
            while (read >= 0) {
                output.write(buf, 0, read)
                // Flush every chunk so small writes are forwarded at once instead of waiting for
                // more data.
                output.flush()
                read = input.read(buf)
            }
        } catch (e: IOException) {
            // Socket closed from the other side / teardown — expected; not an error.
            Log.d(TAG, "$direction copy ended", e)
        }
    }
}
