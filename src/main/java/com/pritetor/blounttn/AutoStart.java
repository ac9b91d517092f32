package com.pritetor.blounttn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class AutoStart extends BroadcastReceiver {

  /**
   * On BOOT_COMPLETED starts BeaconsMonitoringService when the user enabled beacons
   * ("BEACONS_ENABLED", written by BeaconOptinActivity). Other broadcasts are ignored.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
        && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("BEACONS_ENABLED", false)) {
      context.startService(new Intent(context, BeaconsMonitoringService.class));
    }
  }
}
