/*
 * Produces ArcTunnelCtAlertsImpl objects that need an Android Context. The factory keeps only the
 * Context provider; get() resolves it at call time and constructs a new instance each time.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ArcTunnelCtAlertsImpl_Factory implements Factory<ArcTunnelCtAlertsImpl> {
  private final Provider<Context> contextProvider;

  private ArcTunnelCtAlertsImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ArcTunnelCtAlertsImpl get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Resolves nothing, so asking for the factory never touches the Context.
   */
  public static ArcTunnelCtAlertsImpl_Factory create(Provider<Context> contextProvider) {
    return new ArcTunnelCtAlertsImpl_Factory(contextProvider);
  }

  public static ArcTunnelCtAlertsImpl newInstance(Context context) {
    return new ArcTunnelCtAlertsImpl(context);
  }
}
