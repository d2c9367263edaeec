package com.sollaren.androidremotecontrolmcp.ui.viewmodels;

/**
 * Holds the class name used as the lazy map key for {@link PrivacyViewModel} in the binds module.
 */
public final class PrivacyViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal PrivacyViewModel's fully qualified name, so a rename or move must update it.
   */
  public static String lazyClassKeyName = "com.sollaren.androidremotecontrolmcp.ui.viewmodels.PrivacyViewModel";

  // Keeps a reference to the key type.
  static PrivacyViewModel keepFieldType;
}
