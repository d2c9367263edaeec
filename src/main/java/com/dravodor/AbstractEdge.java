package com.dravodor;

import java.util.Map;

/**
 * What edge listeners and forwarders share: the values ngrok reported when it bound the edge.
 * Subclasses implement ListenerInfo.Edge through these getters.
 */
public abstract class AbstractEdge implements ListenerInfo.Edge {
  private final String forwardsTo;
  private final String id;
  private final String metadata;
  private final Map<String, String> labels;

  public AbstractEdge(String forwardsTo, String id, String metadata, Map<String, String> labels) {
    this.forwardsTo = forwardsTo;
    this.id = id;
    this.metadata = metadata;
    this.labels = labels;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getMetadata() {
    return metadata;
  }

  @Override
  public String getForwardsTo() {
    return forwardsTo;
  }

  @Override
  public Map<String, String> getLabels() {
    return labels;
  }
}
