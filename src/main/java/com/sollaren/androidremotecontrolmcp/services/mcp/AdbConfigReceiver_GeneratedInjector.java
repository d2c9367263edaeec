/*
 * Declares the one method that fills an AdbConfigReceiver's injected fields.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp;

public interface AdbConfigReceiver_GeneratedInjector {
  void injectAdbConfigReceiver(AdbConfigReceiver adbConfigReceiver);
}
