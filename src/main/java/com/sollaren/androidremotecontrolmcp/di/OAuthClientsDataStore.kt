package com.sollaren.androidremotecontrolmcp.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention

/** Qualifier for the OAuth clients DataStore. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class OAuthClientsDataStore
