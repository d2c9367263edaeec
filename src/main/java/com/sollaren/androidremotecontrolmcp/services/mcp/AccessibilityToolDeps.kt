/*
 * Bundles six accessibility collaborators into one object whose constructor is injected, so a tool
 * can take this single dependency and reach the action executor, service provider, tree parser,
 * element finder, node cache and text-input controller through its read-only properties.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityNodeCache
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityTreeParser
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor
import com.sollaren.androidremotecontrolmcp.services.accessibility.ElementFinder
import com.sollaren.androidremotecontrolmcp.services.accessibility.TypeInputController
import javax.inject.Inject

/**
 * Groups the accessibility dependencies shared by the tools into a single injectable holder.
 */
@Suppress("LongParameterList")
class AccessibilityToolDeps
    /**
     * The injector builds this holder by resolving each parameter from the dependency graph, and
     * each reference stays fixed for the holder's lifetime.
     */
    @Inject
    constructor(
        val actionExecutor: ActionExecutor,
        val accessibilityServiceProvider: AccessibilityServiceProvider,
        val treeParser: AccessibilityTreeParser,
        val elementFinder: ElementFinder,
        val nodeCache: AccessibilityNodeCache,
        val typeInputController: TypeInputController,
    )
