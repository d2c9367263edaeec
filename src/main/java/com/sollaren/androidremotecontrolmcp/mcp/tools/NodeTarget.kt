package com.sollaren.androidremotecontrolmcp.mcp.tools

import com.sollaren.androidremotecontrolmcp.services.accessibility.FindBy
import io.modelcontextprotocol.kotlin.sdk.types.CallToolResult

/** The node a node-targeting tool was asked to act on, as [NodeTargetResolver.parse] read it. */
sealed interface NodeTarget {
    /** A node id from get_screen_state or find_nodes, taken as given. */
    data class ById(val nodeId: String) : NodeTarget

    /** A selector that must match exactly one node when the tool runs. */
    data class BySelector(val selector: NodeSelector) : NodeTarget
}

/**
 * A parsed selector. [by] keeps the client's spelling for messages; [value] is already
 * placeholder-substituted, so it matches the real text on screen.
 */
data class NodeSelector(
    val findBy: FindBy,
    val by: String,
    val value: String,
    val exactMatch: Boolean,
)

/** The outcome of [NodeTargetResolver.resolve]; no match at all is thrown, not returned. */
sealed interface NodeResolution {
    data class Resolved(val nodeId: String) : NodeResolution

    /** More than one match: [result] is a ready error result listing candidates, returned as is. */
    data class Ambiguous(val result: CallToolResult) : NodeResolution
}

/**
 * Maps a selector's `by` spelling to [FindBy]; `null` for anything else. The accepted spellings
 * are the schema enum of [putNodeTargetProperties].
 */
fun mapFindBy(by: String): FindBy? =
    when (by) {
        "text" -> FindBy.TEXT
        "content_desc" -> FindBy.CONTENT_DESC
        "resource_id" -> FindBy.RESOURCE_ID
        "class_name" -> FindBy.CLASS_NAME
        else -> null
    }
