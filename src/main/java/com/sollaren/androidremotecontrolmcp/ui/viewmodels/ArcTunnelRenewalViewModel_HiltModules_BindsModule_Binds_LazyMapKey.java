/*
 * Keeps ArcTunnelRenewalViewModel's fully qualified name as the string form of the BindsModule map
 * key, with a field that references the type.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels;

@SuppressWarnings("rawtypes")
public final class ArcTunnelRenewalViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.sollaren.androidremotecontrolmcp.ui.viewmodels.ArcTunnelRenewalViewModel";

  static ArcTunnelRenewalViewModel keepFieldType;
}
