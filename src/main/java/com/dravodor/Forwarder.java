/*
 * Forwarders are listener details that can also be joined and closed, in edge and endpoint
 * variants, and a builder makes one aimed at a target URL.
 */
package com.dravodor;

import java.io.IOException;
import java.net.URL;

public interface Forwarder extends ListenerInfo, AutoCloseable {
  void join() throws java.io.IOException;

  @Override
  void close() throws java.io.IOException;

  interface Edge extends Forwarder, ListenerInfo.Edge {}

  interface Endpoint extends Forwarder, ListenerInfo.Endpoint {}

  interface Builder<F extends Forwarder> {
    F forward(URL to) throws IOException;
  }
}
