package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import kotlinx.coroutines.flow.FlowCollector

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
class MainViewModelMapCollector<T>(private val downstream: FlowCollector<Int>) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        // A null element maps to 0; an element that is not a List throws.
        val value = value as List<*>?
        downstream.emit(value?.size ?: 0)
    }
}
