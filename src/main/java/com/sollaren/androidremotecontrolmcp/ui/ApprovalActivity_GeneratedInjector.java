/*
 * Declares the entry point through which a Hilt component injects dependencies into an
 * ApprovalActivity.
 */
package com.sollaren.androidremotecontrolmcp.ui;

@SuppressWarnings({
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public interface ApprovalActivity_GeneratedInjector {
  void injectApprovalActivity(ApprovalActivity approvalActivity);
}
