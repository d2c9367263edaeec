/*
 * A read-only description of a listener: its id, metadata and forwarding target, plus labels for
 * edges and a URL and protocol for endpoints.
 */
package com.dravodor;

import java.util.Map;

public interface ListenerInfo {
  String getMetadata();

  String getId();

  String getForwardsTo();

  interface Edge extends ListenerInfo {
    Map<String, String> getLabels();
  }

  interface Endpoint extends ListenerInfo {
    String getUrl();

    String getProto();
  }
}
