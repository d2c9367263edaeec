/*
 * Supplies CloudflareTunnelProvider objects, each built around a CloudflaredBinaryResolver taken
 * from the stored provider when get() runs.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CloudflareTunnelProvider_Factory implements Factory<CloudflareTunnelProvider> {
  private final Provider<CloudflaredBinaryResolver> binaryResolverProvider;

  private CloudflareTunnelProvider_Factory(
      Provider<CloudflaredBinaryResolver> binaryResolverProvider) {
    this.binaryResolverProvider = binaryResolverProvider;
  }

  @Override
  public CloudflareTunnelProvider get() {
    // Asks the resolver provider on every call and always constructs a new
    // CloudflareTunnelProvider, so whether resolvers are shared depends on how that provider hands
    // them out.
    return newInstance(binaryResolverProvider.get());
  }

  public static CloudflareTunnelProvider_Factory create(
      Provider<CloudflaredBinaryResolver> binaryResolverProvider) {
    return new CloudflareTunnelProvider_Factory(binaryResolverProvider);
  }

  public static CloudflareTunnelProvider newInstance(
      CloudflaredBinaryResolver binaryResolver) {
    return new CloudflareTunnelProvider(binaryResolver);
  }
}
