package com.sollaren.androidremotecontrolmcp.data.model

/** An encoded screenshot: base64 image data with its MIME type and size in pixels. */
data class ScreenshotData(
    val data: String,
    val mimeType: String,
    val width: Int,
    val height: Int,
)
