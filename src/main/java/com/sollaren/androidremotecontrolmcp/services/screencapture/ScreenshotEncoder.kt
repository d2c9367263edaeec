package com.sollaren.androidremotecontrolmcp.services.screencapture

import android.graphics.Bitmap
import android.util.Base64
import com.sollaren.androidremotecontrolmcp.data.model.ScreenshotData
import java.io.ByteArrayOutputStream
import javax.inject.Inject

/** Scales bitmaps and encodes them as base64 JPEG, for screenshots and camera images alike. */
class ScreenshotEncoder @Inject constructor() {
    /**
     * Scales [bitmap] down, keeping its aspect ratio, until it fits [maxWidth] x [maxHeight]
     * (a `null` limit does not constrain); never scales up.
     */
    fun scaleToFit(
        bitmap: Bitmap,
        maxWidth: Int?,
        maxHeight: Int?,
    ): Bitmap {
        val scale =
            minOf(
                1f,
                maxWidth?.let { it.toFloat() / bitmap.width } ?: 1f,
                maxHeight?.let { it.toFloat() / bitmap.height } ?: 1f,
            )
        if (scale >= 1f) return bitmap
        val width = (bitmap.width * scale).toInt().coerceAtLeast(1)
        val height = (bitmap.height * scale).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    /** Encodes [bitmap] as JPEG at [quality] (clamped to 1..100). */
    fun encode(
        bitmap: Bitmap,
        quality: Int = ScreenCaptureProvider.DEFAULT_QUALITY,
    ): ScreenshotData {
        val out = ByteArrayOutputStream()
        check(bitmap.compress(Bitmap.CompressFormat.JPEG, quality.coerceIn(1, 100), out)) { "JPEG encoding failed" }
        return ScreenshotData(
            data = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP),
            mimeType = MIME_JPEG,
            width = bitmap.width,
            height = bitmap.height,
        )
    }

    companion object {
        const val MIME_JPEG = "image/jpeg"
    }
}
