package com.sollaren.androidremotecontrolmcp.services.screencapture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.sollaren.androidremotecontrolmcp.services.accessibility.BoundsData
import javax.inject.Inject

/**
 * In privacy mode, paints solid boxes over the screen regions whose text the privacy pipeline
 * flagged, before the screenshot is encoded: what the text filter hides must not show in the
 * image. Regions are in screen pixels and are scaled to the bitmap.
 */
class ScreenshotRedactor @Inject constructor() {
    fun redact(
        bitmap: Bitmap,
        regions: List<BoundsData>,
        screenWidth: Int,
        screenHeight: Int,
    ): Bitmap {
        if (regions.isEmpty()) return bitmap
        val out = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(out)
        val sx = out.width.toFloat() / screenWidth
        val sy = out.height.toFloat() / screenHeight
        val paint = Paint().apply { color = Color.BLACK }
        regions.forEach { canvas.drawRect(it.left * sx, it.top * sy, it.right * sx, it.bottom * sy, paint) }
        return out
    }
}
