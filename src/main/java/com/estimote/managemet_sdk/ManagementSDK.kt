/*
 * Builds and holds the SDK's dependency component from three caller-supplied services; initialize
 * must run first, since the component stays null until then.
 */
package com.estimote.managemet_sdk

import com.estimote.internal_plugins_api.cloud.CloudManager
import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager
import com.estimote.internal_plugins_api.scanning_stack.ScanningStack
import com.estimote.managemet_sdk.dagger.DaggerManagementSDKComponent
import com.estimote.managemet_sdk.dagger.ManagementSDKComponent
import com.estimote.managemet_sdk.dagger.ManagementSDKModule

/**
 * Entry point for ManagementSDK. This class should be used only for initialization.
 */
object ManagementSDK {

    /**
     * Internal, so only code in this module reads it; null means the SDK has not been initialized.
     */
    @JvmStatic
    internal var managementSdkComponent: ManagementSDKComponent? = null

    @JvmStatic
    fun initialize(cloudManager: CloudManager,
                   legacySettingsManager: LegacySettingsManager,
                   scanningStack: ScanningStack) {
        // Each call builds a new component and replaces any earlier one.
        managementSdkComponent = DaggerManagementSDKComponent.builder()
                .managementSDKModule(ManagementSDKModule(cloudManager, legacySettingsManager, scanningStack))
                .build()
    }
}
