/*
 * Dagger component whose accessors return the cloud manager, legacy settings manager and scanning
 * stack held by the ManagementSDKModule it is built with.
 */
package com.estimote.managemet_sdk.dagger

import com.estimote.internal_plugins_api.cloud.CloudManager
import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager
import com.estimote.internal_plugins_api.scanning_stack.ScanningStack
import dagger.Component

/**
 * Graph built by ManagementSDK.initialize from a ManagementSDKModule.
 */
@Component(modules = [ManagementSDKModule::class])
interface ManagementSDKComponent {

    /**
     * Each accessor yields the module's stored instance, so repeated calls give back the same
     * object.
     */
    fun cloudManager(): CloudManager

    fun legacySettingsManager(): LegacySettingsManager

    fun scanningStack(): ScanningStack
}
