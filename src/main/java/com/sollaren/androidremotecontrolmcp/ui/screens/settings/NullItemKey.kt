package com.sollaren.androidremotecontrolmcp.ui.screens.settings

internal object NullItemKey : (Any?) -> Any? {
    /**
     * Always returns null, whatever the argument; the argument is never read.
     */
    override fun invoke(p1: Any?): Any? = null
}
