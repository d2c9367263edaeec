package com.sollaren.androidremotecontrolmcp.services.screencapture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.sollaren.androidremotecontrolmcp.services.accessibility.ElementInfo
import javax.inject.Inject

/**
 * Draws element bounds and their node ids onto a screenshot, so a model that sees the image can
 * name the node it means. Bounds are in screen pixels and are scaled to the bitmap, which may
 * have been scaled down.
 */
class ScreenshotAnnotator @Inject constructor() {
    fun annotate(
        bitmap: Bitmap,
        elements: List<ElementInfo>,
        screenWidth: Int,
        screenHeight: Int,
    ): Bitmap {
        val out = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(out)
        val sx = out.width.toFloat() / screenWidth
        val sy = out.height.toFloat() / screenHeight
        val box = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = STROKE_WIDTH
            color = BOX_COLOR
        }
        val labelBackground = Paint().apply { color = BOX_COLOR }
        val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = (LABEL_TEXT_SIZE * sx).coerceAtLeast(MIN_TEXT_SIZE)
        }
        elements.forEach { element ->
            val b = element.bounds
            val rect = RectF(b.left * sx, b.top * sy, b.right * sx, b.bottom * sy)
            canvas.drawRect(rect, box)
            val textWidth = label.measureText(element.id)
            canvas.drawRect(rect.left, rect.top, rect.left + textWidth + 4, rect.top + label.textSize + 4, labelBackground)
            canvas.drawText(element.id, rect.left + 2, rect.top + label.textSize, label)
        }
        return out
    }

    companion object {
        private val BOX_COLOR = Color.argb(220, 230, 40, 40)
        private const val STROKE_WIDTH = 3f
        private const val LABEL_TEXT_SIZE = 28f
        private const val MIN_TEXT_SIZE = 10f
    }
}
