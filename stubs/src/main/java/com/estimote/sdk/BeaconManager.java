// Stand-in for Estimote SDK's BeaconManager; plain, empty (the app only declares a field).
package com.estimote.sdk;

import android.content.Context;

public class BeaconManager {

    public BeaconManager(Context context) {
    }
}
