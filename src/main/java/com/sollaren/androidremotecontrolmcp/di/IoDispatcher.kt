package com.sollaren.androidremotecontrolmcp.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention

/** Qualifier for the IO-bound coroutine dispatcher. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class IoDispatcher
