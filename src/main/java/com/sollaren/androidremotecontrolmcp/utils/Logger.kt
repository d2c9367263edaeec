package com.sollaren.androidremotecontrolmcp.utils

import android.util.Log

/** Thin front for [Log], for the classes that log through it. */
object Logger {
    fun i(
        tag: String,
        message: String,
    ) {
        Log.i(tag, message)
    }

    fun w(
        tag: String,
        message: String,
    ) {
        Log.w(tag, message)
    }
}
