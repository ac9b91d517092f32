/*
 * Asks the user to turn beacon monitoring on or off and stores the answer in the default
 * SharedPreferences. Two flags are kept: BEACONS_ENABLED holds the choice itself, and BEACON_OPTIN
 * records that the question has been answered once. On the first visit the screen uses the layout
 * without the bar, and either button sets BEACON_OPTIN and opens HomeActivity. On later visits it
 * uses the main layout, and the buttons just finish.
 */
package com.pritetor.blounttn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;

public class BeaconOptinActivity extends CTBaseActivity {

  /**
   * Read once in onCreate and used only to choose the layout; the button handlers read the
   * preference again.
   */
  boolean beaconsConfiguredPreviously;

  ImageView background;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    beaconsConfiguredPreviously = preferences.getBoolean("BEACON_OPTIN", false);
    if (beaconsConfiguredPreviously) {
      setContentView(R.layout.activity_main);
    } else {
      setContentView(R.layout.activity_nobar);
    }

    screenName = "BEACONS";

    ViewStub stub = findViewById(R.id.includeLayout);
    stub.setLayoutResource(R.layout.layout_beacons);
    stub.inflate();

    // super.onCreate follows the layout choice and stub inflation, the same order the other
    // screens use.
    super.onCreate(savedInstanceState);

    gaTracker.setScreenName("BEACON OPTIN");
    gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  protected void onResume() {
    super.onResume();
    mFirebaseAnalytics.setCurrentScreen(this, "Beacons", "Beacons");
  }

  public void enableBeacons(View v) {

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // commit writes synchronously, so the choice is stored before HomeActivity starts or this
    // screen finishes.
    preferences.edit().putBoolean("BEACONS_ENABLED", true).commit();

    Intent i = new Intent(this, HomeActivity.class);
    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing HomeActivity in the task
    // instead of stacking a second one.
    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    if (!preferences.getBoolean("BEACON_OPTIN", false)) {
      preferences.edit().putBoolean("BEACON_OPTIN", true).commit();
      startActivity(i);
    } else {
      finish();
    }
  }

  /**
   * Same flow as enableBeacons except BEACONS_ENABLED is stored as false; answering either way
   * sets BEACON_OPTIN.
   */
  public void disableBeacons(View v) {

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    preferences.edit().putBoolean("BEACONS_ENABLED", false).commit();

    Intent i = new Intent(this, HomeActivity.class);
    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    if (!preferences.getBoolean("BEACON_OPTIN", false)) {
      preferences.edit().putBoolean("BEACON_OPTIN", true).commit();
      startActivity(i);
    } else {
      finish();
    }
  }

  public void viewPrivacyPolicy(View v) {

    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.library.example/204/About-Us")));
  }

}
