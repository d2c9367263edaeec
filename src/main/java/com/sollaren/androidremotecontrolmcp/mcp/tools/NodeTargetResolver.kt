package com.sollaren.androidremotecontrolmcp.mcp.tools

import com.sollaren.androidremotecontrolmcp.mcp.McpToolException
import com.sollaren.androidremotecontrolmcp.privacy.PlaceholderSubstitutor
import com.sollaren.androidremotecontrolmcp.privacy.PrivacyToolGate
import com.sollaren.androidremotecontrolmcp.services.accessibility.ElementFinder
import com.sollaren.androidremotecontrolmcp.services.accessibility.ElementInfo
import com.sollaren.androidremotecontrolmcp.services.accessibility.WindowData

import io.modelcontextprotocol.kotlin.sdk.types.CallToolResult

import javax.inject.Inject

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray

/**
 * Resolves a tool's target node argument into a single concrete node id.
 *
 * A tool accepts EXACTLY ONE mode:
 * - **by node id** - `node_id` present: returned as-is.
 * - **by selector** - `by` + `value` (optional `exact_match`): re-searched against the
 *   window tree via [ElementFinder.findElements], optionally restricted to visible
 *   matches through `onScreenOnly`.
 *
 * A selector matching more than one node does not throw: [resolve] returns
 * [NodeResolution.Ambiguous] carrying an `isError` result that embeds the candidate list
 * (`{"nodes": [...]}`); the caller re-invokes with `node_id` or a more specific selector.
 * [matches] returns all candidates so callers can count them.
 *
 * Missing/invalid selector *parameters* fail fast with [McpToolException.InvalidParams] at
 * [parse] time, before any action runs.
 */
class NodeTargetResolver
    @Inject
    constructor(
        private val elementFinder: ElementFinder,
        private val privacyToolGate: PrivacyToolGate,
        private val substitutor: PlaceholderSubstitutor,
    ) {
        /**
         * Parses the mutual `node_id` | (`by` + `value`) parameters out of [arguments].
         *
         * A null-valued key reads as ABSENT, so hosts that send explicit nulls for every
         * optional parameter do not read as "both modes given".
         *
         * @throws McpToolException.InvalidParams when both/neither modes are present, an
         *   id/value is empty, or `by` is unknown.
         */
        fun parse(arguments: JsonObject?): NodeTarget {
            val nodeId = optionalNonNullString(arguments, PARAM_NODE_ID)
            val by = optionalNonNullString(arguments, PARAM_BY)
            val value = optionalNonNullString(arguments, PARAM_VALUE)
            val exactMatch =
                when {
                    // An explicit JSON null counts as the default false, the same as an absent
                    // key, so hosts that null every optional field still parse.
                    arguments?.get(PARAM_EXACT_MATCH) is kotlinx.serialization.json.JsonNull -> false
                    else -> McpToolUtils.optionalBoolean(arguments, PARAM_EXACT_MATCH, default = false)
                }

            // Either half of a selector counts, so a lone 'by' or 'value' reaches the "needs both"
            // branch below rather than the "missing" one.
            val hasSelector = by != null || value != null
            return when {
                // The both-modes check must come first: a present node_id would otherwise win and
                // silently ignore the selector.
                nodeId != null && hasSelector -> {
                    invalid("Provide either '$PARAM_NODE_ID' or a selector ('$PARAM_BY' + '$PARAM_VALUE'), not both")
                }
                nodeId != null -> {
                    // Only an empty string gets here as invalid; whitespace-only ids pass through
                    // unchanged.
                    if (nodeId.isEmpty()) invalid("Parameter '$PARAM_NODE_ID' must be non-empty")
                    NodeTarget.ById(nodeId)
                }
                !hasSelector -> {
                    invalid("Missing required parameter '$PARAM_NODE_ID' (or a selector: '$PARAM_BY' + '$PARAM_VALUE')")
                }
                by == null || value == null -> {
                    invalid("A selector needs both '$PARAM_BY' and '$PARAM_VALUE'")
                }
                // Emptiness is checked on the raw value, before substitution.
                value.isEmpty() -> invalid("Parameter '$PARAM_VALUE' must be non-empty")
                else -> {
                    // The accepted list in this message must stay in step with the schema enum in
                    // putNodeTargetProperties.
                    val findBy =
                        mapFindBy(by)
                            ?: invalid(
                                "Invalid '$PARAM_BY' value: '$by'. " +
                                    "Must be one of: text, content_desc, resource_id, class_name",
                            )
                    // 'by' keeps the caller's raw spelling for messages, while the value is
                    // substituted once, here at parse time, so resolve searches with the
                    // substituted text.
                    NodeTarget.BySelector(
                        NodeSelector(
                            findBy = findBy,
                            by = by,
                            value = substitutor.substitute(value),
                            exactMatch = exactMatch,
                        ),
                    )
                }
            }
        }

        /**
         * Reduces [target] to a node id.
         *
         * @param windows current window data to search selector candidates in.
         * @param onScreenOnly when true (default), selector candidates must be visible.
         * @return [NodeResolution.Resolved], [NodeResolution.Ambiguous] (a ready isError
         *   result for the caller to return as-is), or throws
         *   [McpToolException.NodeNotFound] on zero matches.
         */
        suspend fun resolve(
            target: NodeTarget,
            windows: List<WindowData>,
            onScreenOnly: Boolean = true,
        ): NodeResolution {
            // A ById target is returned without checking it against windows; a stale id only fails
            // later, in the action that uses it.
            if (target is NodeTarget.ById) {
                return NodeResolution.Resolved(target.nodeId)
            }
            // Any target that is not ById must be BySelector, or this cast throws
            // ClassCastException.
            val selector = (target as NodeTarget.BySelector).selector
            val matches = matches(selector, windows, onScreenOnly)
            return when (matches.size) {
                0 ->
                    throw McpToolException.NodeNotFound(
                        noMatchMessage(selector, onScreenOnly),
                    )
                // Exactly one match is the only case that resolves a selector.
                1 -> NodeResolution.Resolved(matches.single().id)
                else -> NodeResolution.Ambiguous(ambiguousResult(selector, matches, onScreenOnly))
            }
        }

        /**
         * Returns the candidates of [selector] in [windows], searched through
         * [ElementFinder.findElements].
         */
        fun matches(
            selector: NodeSelector,
            windows: List<WindowData>,
            onScreenOnly: Boolean,
        ): List<ElementInfo> =
            elementFinder
                .findElements(
                    windows,
                    selector.findBy,
                    selector.value,
                    selector.exactMatch,
                ).filter { it.visible || !onScreenOnly }

        /** Privacy-gated isError result listing up to [MAX_CANDIDATES] candidates. */
        suspend fun ambiguousResult(
            selector: NodeSelector,
            matches: List<ElementInfo>,
            onScreenOnly: Boolean,
        ): CallToolResult {
            // The message still reports the full count: 12 matches gives "12 ... match" with only
            // the first 5 listed.
            val candidates = matches.take(MAX_CANDIDATES)
            // Pairs are flattened as [text0, desc0, text1, desc1, ...]; the lookups at index * 2
            // and index * 2 + 1 rely on the result keeping this order and length.
            val texts =
                privacyToolGate.texts(
                    candidates.flatMap { listOf(it.text to "node text", it.contentDescription to "node description") },
                )
            val nodesJson =
                buildJsonObject {
                    putJsonArray("nodes") {
                        candidates.forEachIndexed { index, info ->
                            add(
                                McpToolUtils.buildNodeJson(
                                    info.copy(
                                        text = texts[index * 2].shorten(),
                                        contentDescription = texts[index * 2 + 1].shorten(),
                                    ),
                                ),
                            )
                        }
                    }
                }
            val scope = if (onScreenOnly) "on-screen nodes" else "nodes"
            // isError is forced on, so the caller can return this result unchanged as a failed
            // call.
            return McpToolUtils
                .untrustedTextResult(
                    "Ambiguous selector: ${matches.size} $scope match by=${selector.by}. " +
                        "Retry with '$PARAM_NODE_ID' set to one of these candidates " +
                        "(first ${candidates.size}), or with a more specific selector:\n" +
                        Json.encodeToString(JsonObject.serializer(), nodesJson),
                )
                .copy(isError = true)
        }

        /** Truncates text longer than 100 chars (absent text stays null). */
        private fun String?.shorten(): String? {
            // Strings of 100 chars or fewer are kept whole; a 150-char text becomes its first 100
            // chars plus "...truncated", 112 chars in all.
            return if (this == null || this.length <= 100) {
                this
            } else {
                this.take(100) + "...truncated"
            }
        }

        // The scroll hint appears only when off-screen nodes were already searched, since then the
        // target is not in the current tree at all.
        private fun noMatchMessage(
            selector: NodeSelector,
            onScreenOnly: Boolean,
        ): String =
            if (onScreenOnly) {
                "No on-screen node matches the selector " +
                    "(by=${selector.by}, exact_match=${selector.exactMatch})"
            } else {
                "No node in the current screen matches the selector " +
                    "(by=${selector.by}, exact_match=${selector.exactMatch}); " +
                    "scroll its list with scroll_node and retry"
            }

        /** A key explicitly set to JSON null reads as absent. */
        private fun optionalNonNullString(
            arguments: JsonObject?,
            key: String,
        ): String? =
            if (arguments != null && arguments[key] != null && arguments[key] !is kotlinx.serialization.json.JsonNull) {
                // Only reached when the key holds a non-null value, so the default does not stand
                // in for a missing key.
                McpToolUtils.optionalString(arguments, key, default = "")
            } else {
                null
            }

        private fun invalid(message: String): Nothing = throw McpToolException.InvalidParams(message)

        companion object {
            // These names are shared with the input schema built by putNodeTargetProperties.
            const val PARAM_NODE_ID = "node_id"
            const val PARAM_BY = "by"
            const val PARAM_VALUE = "value"
            const val PARAM_EXACT_MATCH = "exact_match"

            /** Candidate cap of the ambiguity error body - keeps the payload bounded. */
            const val MAX_CANDIDATES = 5
        }
    }
