/*
 * Holds ApprovalViewModel's fully qualified name as the string key for the KeyModule map entry;
 * the field keeps the type referenced.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels;

@SuppressWarnings("rawtypes")
public final class ApprovalViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.sollaren.androidremotecontrolmcp.ui.viewmodels.ApprovalViewModel";

  static ApprovalViewModel keepFieldType;
}
