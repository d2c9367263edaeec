/*
 * Maps a list index to a key by applying the key function to that element.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

internal class ItemKeyLookup(
    private val key: (ToolEntry) -> Any,
    private val items: List<ToolEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
