/*
 * Runs as a started Android service for beacon monitoring, which the boot receiver launches when
 * BEACONS_ENABLED is true. onCreate logs and creates an empty activeBeacons list. onStartCommand
 * returns START_STICKY, so the system recreates the service after killing it. onBind returns null,
 * so the service can be started but not bound.
 */
package com.pritetor.blounttn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;

import java.util.ArrayList;

import org.json.JSONObject;

public class BeaconsMonitoringService extends Service {

  private static final String TAG = "estimote";
  private static final String ESTIMOTE_PROXIMITY_UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

  /**
   * The region has the proximity UUID with null major and minor, which in this SDK matches any
   * beacon carrying that UUID.
   */
  private static final Region REGION_BRIDGEWATER = new Region("rid", ESTIMOTE_PROXIMITY_UUID, null, null);

  private BeaconManager beaconManager;
  private ArrayList<Integer> activeBeacons;

  int totalResults = 0;

  JSONObject jsonResponse = null;

  @Override
  public void onCreate() {
    Log.d(TAG, "Beacons monitoring service created");
    activeBeacons = new ArrayList<Integer>();
  }




  @Override
  public IBinder onBind(Intent arg0) {
    return null;
  }

  @Override
  public void onDestroy() {

    Log.d(TAG, "Beacons monitoring service destroyed");

  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // Will restart service if killed
    return Service.START_STICKY;
  }

}
