/*
 * Declares the method by which a Hilt component injects dependencies into a ShareReceiverActivity
 * instance.
 */
package com.sollaren.androidremotecontrolmcp.ui;

@SuppressWarnings({
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public interface ShareReceiverActivity_GeneratedInjector {
  void injectShareReceiverActivity(ShareReceiverActivity shareReceiverActivity);
}
