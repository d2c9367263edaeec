package com.sollaren.androidremotecontrolmcp.ui.viewmodels;

/**
 * Holds the class name used as the lazy map key for {@link OAuthClientsViewModel} in the binds module.
 */
public final class OAuthClientsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal OAuthClientsViewModel's fully qualified name, so a rename or package move must
   * update it.
   */
  public static String lazyClassKeyName = "com.sollaren.androidremotecontrolmcp.ui.viewmodels.OAuthClientsViewModel";

  // Keeps a reference to the key type.
  static OAuthClientsViewModel keepFieldType;
}
