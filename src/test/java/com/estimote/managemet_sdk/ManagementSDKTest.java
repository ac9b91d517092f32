/*
 * Checks that the SDK's static initialize stores a newly built component in a private static field
 * on every call. It also checks that the component returns the exact cloud, legacy-settings and
 * scanning objects it was given. The helper reads that field by reflection after each call, so a
 * second call must replace the component rather than keep the first.
 */
package com.estimote.managemet_sdk;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.estimote.internal_plugins_api.cloud.CloudManager;
import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager;
import com.estimote.internal_plugins_api.scanning_stack.ScanningStack;
import com.estimote.managemet_sdk.dagger.ManagementSDKComponent;

import java.lang.reflect.Field;

import org.junit.Test;

/** Each initialize builds a component of its own managers. */
public class ManagementSDKTest {

    /**
     * Reflection is needed because the field is private and static: get(null) reads the static
     * value, and getDeclaredField throws if the field is renamed.
     */
    private static ManagementSDKComponent initialize(CloudManager cloud, LegacySettingsManager legacy, ScanningStack scanning) throws Exception {
        ManagementSDK.initialize(cloud, legacy, scanning);
        Field component = ManagementSDK.class.getDeclaredField("managementSdkComponent");
        component.setAccessible(true);
        ManagementSDKComponent built = (ManagementSDKComponent) component.get(null);
        assertSame(cloud, built.cloudManager());
        assertSame(legacy, built.legacySettingsManager());
        assertSame(scanning, built.scanningStack());
        return built;
    }

    @Test
    public void eachInitializeBuildsAFreshComponent() throws Exception {
        ManagementSDKComponent first = initialize(new CloudManager() { }, new LegacySettingsManager() { }, new ScanningStack() { });
        // The second call gets distinct anonymous instances, so the identity checks inside the
        // helper fail if the first component were reused.
        ManagementSDKComponent second = initialize(new CloudManager() { }, new LegacySettingsManager() { }, new ScanningStack() { });
        assertNotSame(first, second);
    }
}
