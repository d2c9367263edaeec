package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import kotlinx.coroutines.flow.FlowCollector

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
class MainViewModelMapCollector<T>(private val unsafeFlow: FlowCollector<Int>) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        // A null element fails this cast and throws instead of mapping to 0; an element that is
        // not a List throws too.
        val value = value as List<*>? as List<*>
        val transformed = value.size
        unsafeFlow.emit(transformed)
    }
}
