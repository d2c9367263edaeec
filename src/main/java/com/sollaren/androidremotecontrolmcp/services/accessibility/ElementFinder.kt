package com.sollaren.androidremotecontrolmcp.services.accessibility

import javax.inject.Inject

/** The node property a selector matches against. */
enum class FindBy {
    TEXT,
    CONTENT_DESC,
    RESOURCE_ID,
    CLASS_NAME,
}

/** Searches parsed windows for nodes, by selector or by node id. */
class ElementFinder @Inject constructor() {
    /**
     * Returns every node of [windows] whose [by] property matches [value], in tree order. Web
     * content is searched as get_screen_state shows it, merged by [WebViewNodeMerger], so the text
     * it shows for a link selects the link.
     *
     * [exactMatch] compares whole values, case-sensitively; a resource id also matches on its
     * entry name alone (`submit` for `com.app:id/submit`) and a class name on its simple name,
     * since callers rarely know the package part. Otherwise the value is a case-insensitive
     * substring.
     */
    fun findElements(
        windows: List<WindowData>,
        by: FindBy,
        value: String,
        exactMatch: Boolean,
    ): List<ElementInfo> =
        WebViewNodeMerger().merge(MultiWindowResult(windows)).windows.flatMap { window ->
            window.root.flatten().filter { matches(it, by, value, exactMatch) }.toList()
        }

    /** Returns the node with [nodeId], or `null` when the windows no longer hold it. */
    fun findElementById(
        windows: List<WindowData>,
        nodeId: String,
    ): ElementInfo? = windows.firstNotNullOfOrNull { window -> window.root.flatten().firstOrNull { it.id == nodeId } }

    private fun matches(
        element: ElementInfo,
        by: FindBy,
        value: String,
        exactMatch: Boolean,
    ): Boolean {
        val field =
            when (by) {
                FindBy.TEXT -> element.text
                FindBy.CONTENT_DESC -> element.contentDescription
                FindBy.RESOURCE_ID -> element.resourceId
                FindBy.CLASS_NAME -> element.className
            } ?: return false
        if (!exactMatch) return field.contains(value, ignoreCase = true)
        return field == value ||
            (by == FindBy.RESOURCE_ID && field.substringAfter(":id/") == value) ||
            (by == FindBy.CLASS_NAME && field.substringAfterLast('.') == value)
    }
}
