package com.pritetor.blounttn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStart extends BroadcastReceiver {

  /**
   * onReceive takes no action, so any broadcast delivered here has no effect.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
