package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import okio.BufferedSource

/**
 * Framing of the control stream, both ways: `type` (1 byte), `length` (4 bytes, big-endian), then
 * `length` payload bytes. Types: 1 OPEN, 2 PING, 3 PONG, 4 RENEW_NUDGE. The length is bounded so a
 * corrupt header can't make the reader allocate or wait for an absurd payload.
 */
internal object ArcTunnelFrames {
    private const val PONG = 3
    private const val MAX_PAYLOAD = 64 * 1024

    /** A complete PONG frame: type 3, empty payload. */
    val PONG_FRAME: ByteArray = byteArrayOf(PONG.toByte(), 0, 0, 0, 0)

    /**
     * The next frame as (type, payload); null on a clean end of stream between frames. A stream
     * cut inside a frame throws EOFException; a length out of bounds IllegalArgumentException.
     */
    fun read(source: BufferedSource): Pair<Int, ByteArray>? {
        if (source.exhausted()) return null
        val type = source.readByte().toInt() and 0xff
        val length = source.readInt()
        require(length in 0..MAX_PAYLOAD) { "control frame type $type with length $length" }
        return type to source.readByteArray(length.toLong())
    }
}
