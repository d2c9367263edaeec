package com.dravodor;

import java.io.IOException;
import java.nio.ByteBuffer;

/** One connection that ngrok carried from a remote client to a listener. */
public interface Connection extends AutoCloseable {
  String getRemoteAddr();

  int read(ByteBuffer dst) throws IOException;

  int write(ByteBuffer src) throws IOException;

  @Override
  void close() throws IOException;

  interface Endpoint extends Connection {
    String getProto();
  }

  interface Edge extends Connection {
    String getEdgeType();

    boolean isPassthroughTls();
  }
}
