/*
 * Logs its creation, each start request and its destruction under the "estimote" tag, the same tag
 * BeaconsMonitoringService uses, and does no other work. onBind returns null, so it can only be
 * started, never bound.
 */
package com.pritetor.blounttn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class BluetoothMonitoringService extends Service {

    private static final String TAG = "estimote";

    @Override
    public void onCreate() {
        Log.d(TAG, "Bluetooth changed");
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {

        Log.d(TAG, "Bluetooth destroyed");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Bluetooth monitoring");
        // Will restart service if killed
        return Service.START_STICKY;
    }

}
