// Stand-in for Estimote's internal plugins API LegacySettingsManager; empty interface.
package com.estimote.internal_plugins_api.legacy_settings;

public interface LegacySettingsManager {
}
