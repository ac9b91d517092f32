// Stand-in for Estimote's internal plugins API CloudManager; empty interface.
package com.estimote.internal_plugins_api.cloud;

public interface CloudManager {
}
