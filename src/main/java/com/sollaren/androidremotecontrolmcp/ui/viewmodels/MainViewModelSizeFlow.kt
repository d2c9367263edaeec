/*
 * Turns a flow of nullable lists into their sizes, wrapping the collector in
 * MainViewModelMapCollector so a null list emits 0.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each emitted list to its size.
 */
public class MainViewModelSizeFlow(private val upstream: Flow<List<*>?>) : Flow<Int> {
    public override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(MainViewModelMapCollector(collector))
    }
}
