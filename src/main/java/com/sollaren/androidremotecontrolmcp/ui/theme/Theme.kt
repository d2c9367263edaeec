package com.sollaren.androidremotecontrolmcp.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Brand accent: progress and "connecting". */
val emagiAccent = Color(0xFF3D5AFE)

/** Connected / done. */
val emagiOk = Color(0xFF2E7D32)

/** Needs setup: amber, not alarming. */
val emagiWarn = Color(0xFFF9A825)

/** Failed states. */
val emagiError = Color(0xFFC62828)

/** Secondary text ink (placeholders, captions). */
val emagiInk2 = Color(0xFF6B6F7A)

/** The app's Material 3 theme; follows the system's dark setting, with the brand accent as primary. */
@Composable
fun AndroidRemoteControlMcpTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val colors = if (darkTheme) darkColorScheme(primary = emagiAccent) else lightColorScheme(primary = emagiAccent)
    MaterialTheme(colorScheme = colors, content = content)
}
