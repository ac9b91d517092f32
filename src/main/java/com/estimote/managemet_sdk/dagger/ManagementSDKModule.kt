/*
 * Dagger module that holds three managers built elsewhere and returns each one unchanged from a
 * provider, so ManagementSDKComponent can expose them.
 */
package com.estimote.managemet_sdk.dagger

import com.estimote.internal_plugins_api.cloud.CloudManager
import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager
import com.estimote.internal_plugins_api.scanning_stack.ScanningStack
import dagger.Module
import dagger.Provides

/**
 * Provides the managers given to ManagementSDK.initialize.
 */
@Module
class ManagementSDKModule(private val cloudManager: CloudManager,
                          private val legacySettingsManager: LegacySettingsManager,
                          private val scanningStack: ScanningStack) {

    /**
     * Returns the constructor argument itself rather than a new object, so each lookup through the
     * component sees the instance given here.
     */
    @Provides
    fun provideCloudManager(): CloudManager = cloudManager

    @Provides
    fun provideLegacySettingsManager(): LegacySettingsManager = legacySettingsManager

    @Provides
    fun provideScanningStack(): ScanningStack = scanningStack
}
