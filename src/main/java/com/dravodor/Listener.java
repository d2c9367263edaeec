package com.dravodor;

import java.io.IOException;

/** A bound ngrok listener that hands out the connections ngrok sends to it. */
public interface Listener<C extends Connection> extends ListenerInfo, AutoCloseable {
  C accept() throws IOException;

  @Override
  void close() throws IOException;

  interface Builder<L extends Listener> {
    L listen() throws IOException;
  }

  interface Endpoint extends Listener<Connection.Endpoint>, ListenerInfo.Endpoint {}

  interface Edge extends Listener<Connection.Edge>, ListenerInfo.Edge {}
}
