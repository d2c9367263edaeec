package com.sollaren.androidremotecontrolmcp.mcp

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine context element carrying the base URL of the current request.
 */
internal class RequestBaseUrlElement(val baseUrl: String) : AbstractCoroutineContextElement(Key) {
    /**
     * Naming the companion Key lets callers read the element with
     * coroutineContext[RequestBaseUrlElement].
     */
    companion object Key : CoroutineContext.Key<RequestBaseUrlElement>
}
