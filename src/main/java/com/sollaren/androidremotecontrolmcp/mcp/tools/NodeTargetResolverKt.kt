@file:JvmName("NodeTargetResolverKt")

package com.sollaren.androidremotecontrolmcp.mcp.tools

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Appends the four mutual-selector parameters (schema-only: `node_id` XOR `by`+`value`)
 * to a node-targeting tool's `inputSchema.properties` builder. Descriptions reference the
 * tool's own name prefix and [selectorScope] so each tool substitutes its naming.
 */
fun JsonObjectBuilder.putNodeTargetProperties(
    toolNamePrefix: String,
    selectorScope: String = "on-screen node",
) {
    // The schema lists all four keys as plain properties and cannot express node_id XOR by +
    // value; parse enforces that rule.
    putJsonObject(NodeTargetResolver.PARAM_NODE_ID) {
        put("type", "string")
        put(
            "description",
            "Node ID from ${toolNamePrefix}get_screen_state or ${toolNamePrefix}find_nodes. " +
                "Use either this or a selector (${NodeTargetResolver.PARAM_BY} + ${NodeTargetResolver.PARAM_VALUE}).",
        )
    }
    putJsonObject(NodeTargetResolver.PARAM_BY) {
        put("type", "string")
        putJsonArray("enum") {
            // These values must match what parse maps to a find mode; one added here alone would
            // pass the schema but fail at parse time.
            listOf("text", "content_desc", "resource_id", "class_name").forEach { add(JsonPrimitive(it)) }
        }
        put(
            "description",
            "Selector criteria (with ${NodeTargetResolver.PARAM_VALUE}), instead of node_id: " +
                "the target is the single $selectorScope that matches; more than one match is " +
                "an error listing the candidates.",
        )
    }
    putJsonObject(NodeTargetResolver.PARAM_VALUE) {
        put("type", "string")
        put("description", "Selector value (with ${NodeTargetResolver.PARAM_BY})")
    }
    putJsonObject(NodeTargetResolver.PARAM_EXACT_MATCH) {
        put("type", "boolean")
        // Matches the default that parse applies when exact_match is absent or null.
        put("default", false)
        put(
            "description",
            "Selector: if true, match exactly. If false, match contains " +
                "(case-insensitive)",
        )
    }
}
