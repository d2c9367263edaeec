/*
 * Declares one method that fills an McpServerService's injected dependencies.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp;

public interface McpServerService_GeneratedInjector {
  void injectMcpServerService(McpServerService mcpServerService);
}
