/*
 * Declares the one method that fills a BootCompletedReceiver's injected fields.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp;

public interface BootCompletedReceiver_GeneratedInjector {
  void injectBootCompletedReceiver(BootCompletedReceiver bootCompletedReceiver);
}
