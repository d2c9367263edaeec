/*
 * Declares one method that fills a PackageReplacedReceiver's injected dependencies.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp;

public interface PackageReplacedReceiver_GeneratedInjector {
  void injectPackageReplacedReceiver(PackageReplacedReceiver packageReplacedReceiver);
}
