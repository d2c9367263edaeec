package com.sollaren.androidremotecontrolmcp;

/**
 * Implemented by SingletonC, so the application is injected from the singleton component.
 */
public interface McpApplication_GeneratedInjector {
  void injectMcpApplication(McpApplication mcpApplication);
}
