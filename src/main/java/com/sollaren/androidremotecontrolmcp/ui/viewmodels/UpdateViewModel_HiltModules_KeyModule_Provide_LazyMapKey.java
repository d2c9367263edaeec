package com.sollaren.androidremotecontrolmcp.ui.viewmodels;

/**
 * Holds the class name used as the lazy map key for {@link UpdateViewModel} in the key module.
 */
public final class UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal UpdateViewModel's fully qualified name, so a rename or move must update it.
   */
  public static String lazyClassKeyName = "com.sollaren.androidremotecontrolmcp.ui.viewmodels.UpdateViewModel";

  // Keeps a reference to the key type.
  static UpdateViewModel keepFieldType;
}
