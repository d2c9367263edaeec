package com.sollaren.androidremotecontrolmcp.ui.components

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import io.nayuki.qrcodegen.QrCode

/**
 * Builds a renderable [ImageBitmap] for [text], or null when the text is empty or too large to encode.
 * Pure (no Compose) so the rendering is verifiable. A 4-module quiet zone is included by default.
 */
fun qrImageBitmap(
    text: String,
    quietZone: Int = 4,
): ImageBitmap? {
    if (text.isEmpty()) return null
    // encodeText throws when the text does not fit any QR version at MEDIUM error correction;
    // runCatching turns that into a null result.
    val qr = runCatching { QrCode.encodeText(text, QrCode.Ecc.MEDIUM) }.getOrNull() ?: return null
    val qrSize = qr.size
    // Example: a 21-module code with the default quiet zone of 4 gives 21 + 8 = 29 pixels per
    // side.
    val width = qrSize + quietZone * 2
    // Prefilling with white draws the quiet zone and light modules, so the loop only has to write
    // dark ones.
    val pixels = IntArray(width * width) { Color.WHITE }
    for (y in 0 until qrSize) {
        for (x in 0 until qrSize) {
            if (qr.getModule(x, y)) {
                val px = x + quietZone
                val py = y + quietZone
                pixels[py * width + px] = Color.BLACK
            }
        }
    }
    val bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
    bitmap.setPixels(pixels, 0, width, 0, 0, width, width)
    return bitmap.asImageBitmap()
}

/**
 * Renders [text] as a black-on-white QR code, scaled to fit [modifier] with no interpolation so the
 * modules stay crisp. Renders nothing when the text is empty or too large to encode.
 */
@Composable
fun QrImage(
    text: String,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    // Keyed on text, so the bitmap is rebuilt only when the text changes; a null result composes
    // nothing.
    val bitmap = remember(text) { qrImageBitmap(text) } ?: return
    Image(
        bitmap = bitmap,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = ContentScale.Fit,
        filterQuality = FilterQuality.None,
    )
}
