/*
 * Content type function that ignores its item and always returns null.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
