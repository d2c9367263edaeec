package com.sollaren.androidremotecontrolmcp;

/**
 * An aggregation of all component-tree deps for the application
 */
public final class McpApplication_ComponentTreeDeps {
}
