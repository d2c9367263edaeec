package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.util.Log
import java.io.IOException
import java.net.Socket
import java.util.concurrent.atomic.AtomicInteger

/**
 * Serves the server's out-of-band `OPEN`: a dial-back to the requested `<backend>`,
 * bridged byte-for-byte to the local listener.
 *
 * A failure to open the local listener or the out-leg just drops this one dial-back and reports it
 * through [ArcTunnelControlEvents.onDialBackFailed]. The dial-back target, the local-port source, and
 * the event sink are injected.
 */
class ArcTunnelOpenHandler(
  private val dialBack: ArcTunnelDialBack,
  private val localPort: () -> Int,
  private val events: ArcTunnelControlEvents,
  private val localConnectWindowMs: Long = ArcTunnelLocalConnect.WINDOW_MS,
) {
  private val splices = AtomicInteger()

  /** The dial-backs currently being bridged. */
  fun activeSplices(): Int = splices.get()

  /** Serves one `OPEN`. */
  suspend fun handle(open: ArcTunnelOpenPayload, sessions: ArcTunnelSessions) {
    // Dropped before any dial, with a log line but no failure event.
    if (!open.isValid()) {
      Log.w(TAG, "invalid OPEN ignored: addr=${open.addr} use_https=${open.useHttps} use_mtls=${open.useMtls}")
      return
    }
    val remote = openRemote(open, sessions) ?: return
    var spliced = false
    try {
      if (!sessions.add(remote.socket)) return
      val local = openLocal(open.addr, remote, sessions) ?: return
      // Set before splicing so the finally block leaves the out-leg open for the splice instead of
      // closing it.
      spliced = true
      splice(local, remote, sessions)
    } finally {
      if (!spliced) closeRemote(remote)
      // Both remote legs are released on every path, including when sessions refused the socket or
      // no local leg was opened.
      sessions.release(remote.socket)
      sessions.release(remote.raw)
    }
  }

  private suspend fun splice(local: java.net.Socket, remote: ArcTunnelDialBack.Conn, sessions: ArcTunnelSessions) {
    // Counted only once both legs exist; the finally decrement keeps the count balanced even if
    // the splice throws.
    splices.incrementAndGet()
    try {
      ArcTunnelSplice.run(local, remote)
    } finally {
      splices.decrementAndGet()
      // The local leg is released here because handle's finally releases only the remote legs.
      sessions.release(local)
    }
  }

  private suspend fun openRemote(open: ArcTunnelOpenPayload, sessions: ArcTunnelSessions): ArcTunnelDialBack.Conn? =
    try {
      dialBack.open(ArcTunnelDialBack.Target(open.token, open.addr, open.useHttps, open.useMtls), sessions)
    } catch (e: IOException) {
      events.onDialBackFailed("dial-back to ${open.addr} failed: ${e.message}")
      null
    } catch (e: IllegalArgumentException) {
      events.onDialBackFailed("dial-back to ${open.addr} refused: ${e.message}")
      null
    }

  /**
   * `null` (with the out-leg closed) when the local listener cannot be reached within the window,
   * or when `sessions` refuses the local socket.
   */
  private suspend fun openLocal(
    addr: String,
    remote: ArcTunnelDialBack.Conn,
    sessions: ArcTunnelSessions,
  ): java.net.Socket? {
    val local = try {
      ArcTunnelLocalConnect.open(localPort(), localConnectWindowMs)
    } catch (e: IOException) {
      events.onDialBackFailed("local listener unreachable for a dial-back to $addr: ${e.message}")
      null
    }
    if (local != null && sessions.add(local)) return local
    closeRemote(remote)
    local?.let(ArcTunnelSockets::closeQuietly)
    return null
  }

  private fun closeRemote(remote: ArcTunnelDialBack.Conn) {
    ArcTunnelSockets.closeQuietly(remote.socket)
    ArcTunnelSockets.closeQuietly(remote.raw)
  }

  private companion object {
    const val TAG: String = "MCP:ArcTunnelOpen"
  }
}
