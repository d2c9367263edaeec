/*
 * Maps a lazy list index to a content type by applying the given function to that element.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

internal class ItemContentTypeLookup(
    private val contentType: (ToolEntry) -> Any?,
    private val items: List<ToolEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
