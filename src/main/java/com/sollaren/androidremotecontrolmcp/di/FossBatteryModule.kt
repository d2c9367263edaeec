package com.sollaren.androidremotecontrolmcp.di

import com.sollaren.androidremotecontrolmcp.services.power.BatteryOptimizationManager
import com.sollaren.androidremotecontrolmcp.services.power.FossBatteryOptimizationManagerImpl

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

/**
 * Binds [FossBatteryOptimizationManagerImpl] to the [BatteryOptimizationManager] interface
 * for the FOSS flavor.
 */
@Module
abstract class FossBatteryModule {
    @Binds
    @Singleton
    abstract fun bindBatteryOptimizationManager(
        impl: FossBatteryOptimizationManagerImpl,
    ): BatteryOptimizationManager
}
