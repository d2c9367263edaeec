/*
 * Registers ArcTunnelRenewalViewModel with Hilt through two modules. BindsModule places the
 * instance in the view model map under a lazy class key. KeyModule adds the same key to the key
 * set that marks the class as a Hilt view model. Both must use the same class key, or the entries
 * won't line up.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ArcTunnelRenewalViewModel_HiltModules {
  // A container for the nested modules only; it is never instantiated.
  private ArcTunnelRenewalViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ArcTunnelRenewalViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ArcTunnelRenewalViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ArcTunnelRenewalViewModel.class)
    @HiltViewModelMap.KeySet
    @SuppressWarnings("unused")
    public static boolean provide() {
      // The key set cares only that the key is present, so this value is constant.
      return true;
    }
  }
}
