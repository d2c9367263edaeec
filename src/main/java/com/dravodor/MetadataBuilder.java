/*
 * Base class for fluent builders that record two optional strings, metadata and a forwarding
 * target, which start empty until a setter runs; each subclass names itself as T so that chained
 * setters return the concrete builder.
 */
package com.dravodor;

import java.util.Optional;

public abstract class MetadataBuilder<T extends MetadataBuilder> {
  private Optional<String> metadata = Optional.empty();
  private Optional<String> forwardsTo = Optional.empty();

  @SuppressWarnings("unchecked")
  public T metadata(String metadata) {
    // Optional.of rejects null, so passing null throws NullPointerException instead of clearing
    // the value.
    this.metadata = Optional.of(metadata);
    // The unchecked cast holds only if the subclass passes its own type as T.
    return (T) this;
  }

  @SuppressWarnings("unchecked")
  public T forwardsTo(String forwardsTo) {
    this.forwardsTo = Optional.of(forwardsTo);
    return (T) this;
  }

  public Optional<String> getMetadata() {
    return this.metadata;
  }

  public Optional<String> getForwardsTo() {
    return this.forwardsTo;
  }
}
