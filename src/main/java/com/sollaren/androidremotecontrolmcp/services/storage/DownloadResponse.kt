package com.sollaren.androidremotecontrolmcp.services.storage

import java.io.Closeable
import java.io.InputStream

/**
 * The parts of an HTTP response the download path reads: the status code, the declared
 * length, and the body byte stream.
 */
interface DownloadResponse : Closeable {
    /** The HTTP status code of the response. */
    val code: Int

    /** The declared `Content-Length`, or `-1` when unknown. */
    val contentLength: Long

    /** The response body byte stream. */
    val body: InputStream
}
