/*
 * Declares the one method that fills an EventChannelService's injected fields.
 */
package com.sollaren.androidremotecontrolmcp.services.channel;

public interface EventChannelService_GeneratedInjector {
  void injectEventChannelService(EventChannelService eventChannelService);
}
