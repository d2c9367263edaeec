/*
 * Builds DbIpGeoResolver objects for Dagger from a Context. get() pulls the Context from the
 * stored provider at call time and hands it to newInstance, which callers can also use directly
 * without any provider.
 */
package com.sollaren.androidremotecontrolmcp.geo;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DbIpGeoResolver_Factory implements Factory<DbIpGeoResolver> {
  private final Provider<Context> contextProvider;

  private DbIpGeoResolver_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DbIpGeoResolver get() {
    return newInstance(contextProvider.get());
  }

  public static DbIpGeoResolver_Factory create(Provider<Context> contextProvider) {
    return new DbIpGeoResolver_Factory(contextProvider);
  }

  public static DbIpGeoResolver newInstance(Context context) {
    return new DbIpGeoResolver(context);
  }
}
