package com.sollaren.androidremotecontrolmcp.mcp.tools

import android.util.Size
import com.sollaren.androidremotecontrolmcp.mcp.McpToolException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * The device services (apps, intents, location, camera, notifications) fail with plain
 * exceptions; this names the tool error a client sees for each: a missing permission or access
 * as PermissionDenied, a bad package, key, camera id or intent as InvalidParams.
 */
internal fun Throwable.toToolException(action: String): McpToolException =
    when (this) {
        is CancellationException -> throw this
        is McpToolException -> this
        is SecurityException -> McpToolException.PermissionDenied(message ?: "Permission denied", this)
        is IllegalArgumentException -> McpToolException.InvalidParams(message ?: "Invalid parameters", this)
        is TimeoutException -> McpToolException.Timeout("$action timed out: $message", this)
        else -> McpToolException.ActionFailed("$action failed: ${message ?: "Unknown error"}", this)
    }

/** Runs a throwing device call, reporting its failure as [toToolException] does. */
@Suppress("TooGenericExceptionCaught")
internal suspend fun <T> deviceCall(
    action: String,
    block: suspend () -> T,
): T =
    try {
        block()
    } catch (e: Exception) {
        throw e.toToolException(action)
    }

/** One schema property: [type] is a JSON schema type name. */
internal fun JsonObjectBuilder.property(
    name: String,
    type: String,
    description: String,
) = putJsonObject(name) {
    put("type", type)
    put("description", description)
}

/** The optional width and height of the camera tools: both or neither. */
internal fun cameraResolution(arguments: JsonObject?): Size? {
    val width = McpToolUtils.optionalInt<Int?>(arguments, "width", null)
    val height = McpToolUtils.optionalInt<Int?>(arguments, "height", null)
    if ((width == null) != (height == null)) throw McpToolException.InvalidParams("Give both 'width' and 'height', or neither")
    if (width != null && height != null && (width <= 0 || height <= 0)) throw McpToolException.InvalidParams("'width' and 'height' must be positive")
    return if (width != null && height != null) Size(width, height) else null
}

/** The schema properties of [cameraResolution]. */
internal fun JsonObjectBuilder.cameraResolutionProperties() {
    property("width", "integer", "Wanted width in pixels (with height); the nearest size the camera offers is used.")
    property("height", "integer", "Wanted height in pixels (with width).")
}
