package com.sollaren.androidremotecontrolmcp.mcp

import io.ktor.http.ContentType

/**
 * Lets callers pass unvalidated MIME strings without throwing.
 */
fun contentTypeOrOctetStream(mimeType: String): ContentType {
    val fallback = ContentType.Application.OctetStream
    // ContentType.parse throws on malformed MIME strings.
    // Fall back to octet-stream for a bad mimeType.
    return runCatching { ContentType.parse(mimeType) }.getOrDefault(fallback)
}
