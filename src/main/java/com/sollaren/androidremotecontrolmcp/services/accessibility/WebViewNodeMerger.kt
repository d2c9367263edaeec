package com.sollaren.androidremotecontrolmcp.services.accessibility

import javax.inject.Inject

/**
 * Makes WebView content usable as elements.
 *
 * A web page reaches accessibility as many small virtual nodes: a link or paragraph has no text
 * of its own, and its words sit in child spans. Inside a WebView, a node without text or
 * description whose subtree has no actionable node takes the joined text of that subtree, and
 * the subtree goes: the link then reads as one element with its words, tappable by text.
 */
class WebViewNodeMerger @Inject constructor() {
    fun merge(result: MultiWindowResult): MultiWindowResult =
        result.copy(windows = result.windows.map { it.copy(root = mergeNode(it.root, inWebView = false)) })

    private fun mergeNode(
        node: ElementInfo,
        inWebView: Boolean,
    ): ElementInfo {
        val web = inWebView || node.className == WEB_VIEW_CLASS
        if (web && node.className != WEB_VIEW_CLASS && node.children.isNotEmpty() && node.text.isNullOrBlank() &&
            node.contentDescription.isNullOrBlank() && node.children.none { child -> child.flatten().any { it.actionable } }
        ) {
            val words =
                node.flatten().drop(1)
                    .mapNotNull { it.text?.trim()?.ifEmpty { null } ?: it.contentDescription?.trim()?.ifEmpty { null } }
                    .joinToString(" ")
            if (words.isNotEmpty()) return node.copy(text = words, children = emptyList())
        }
        return node.copy(children = node.children.map { mergeNode(it, web) })
    }

    companion object {
        private const val WEB_VIEW_CLASS = "android.webkit.WebView"
    }
}
