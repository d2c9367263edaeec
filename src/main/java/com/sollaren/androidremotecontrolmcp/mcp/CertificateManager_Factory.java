/*
 * Supplies CertificateManager objects to Dagger. create() wraps a Context provider, and each get()
 * takes a Context from it and builds a fresh manager through newInstance, so the factory keeps no
 * manager between calls.
 */
package com.sollaren.androidremotecontrolmcp.mcp;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CertificateManager_Factory implements Factory<CertificateManager> {
  private final Provider<Context> contextProvider;

  private CertificateManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CertificateManager get() {
    return newInstance(contextProvider.get());
  }

  public static CertificateManager_Factory create(Provider<Context> contextProvider) {
    return new CertificateManager_Factory(contextProvider);
  }

  public static CertificateManager newInstance(Context context) {
    return new CertificateManager(context);
  }
}
