/*
 * Declares the hook through which an existing ArcTunnelEnrollService has its fields filled in.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel;

public interface ArcTunnelEnrollService_GeneratedInjector {
  void injectArcTunnelEnrollService(ArcTunnelEnrollService arcTunnelEnrollService);
}
