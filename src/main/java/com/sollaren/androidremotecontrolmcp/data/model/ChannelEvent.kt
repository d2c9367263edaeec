package com.sollaren.androidremotecontrolmcp.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Serializable event delivered over a channel.
 */
@Serializable
data class ChannelEvent(
    val type: String,
    val timestamp: String,
    val data: JsonElement
)
