/*
 * Shows the services screen. Each of its three buttons logs a Firebase user_interaction event
 * named for the button, then opens the matching site, looked up by key through getWebsiteByKey, in
 * the base class's custom tab. onCreate sets activity_main and inflates layout_services into the
 * stub before calling super.onCreate.
 */
package com.pritetor.blounttn;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

//-----------------------------------------------------------------------------
// ServicesInformationActivity Class
// Handles links to library services.
//-----------------------------------------------------------------------------
public class ServicesInformationActivity extends CTBaseActivity {
    //------------------------------------------------------------------------------
    // onCreate: Called when the activity is first created.
    //------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set and inflated before super.onCreate, so the screen's views already
        // exist when the base class's setup runs.
        this.setContentView(R.layout.activity_main);
        screenName = "SERVICES";

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_services);
        stub.inflate();

        super.onCreate(savedInstanceState);

        // Records the screen view in Google Analytics under the same name used for screenName.
        gaTracker.setScreenName("SERVICES");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on each resume so every return to the services screen is tracked.
        mFirebaseAnalytics.setCurrentScreen(this, "Services", "Services");
    }

    //------------------------------------------------------------------------------
    // onBookARoom: opens the bookARoom browser page
    //------------------------------------------------------------------------------
    public void onBookARoom(View v) {
        // The name value is the only thing that tells this press apart from other user_interaction
        // events.
        Bundle params = new Bundle();
        params.putString("name", "Book a Room");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // The bookARoom key resolves to a URL string that Uri.parse turns into the address opened
        // in the custom tab.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("bookARoom")));
    }

    //------------------------------------------------------------------------------
    // onBookALibrarian: opens the bookALibrarian browser page
    //------------------------------------------------------------------------------
    public void onBookALibrarian(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Book a Librarian");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("bookALibrarian")));
    }

    //------------------------------------------------------------------------------
    // onWirelessPrinting: opens the wirelessPrinting browser page
    //------------------------------------------------------------------------------
    public void onWirelessPrinting(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Wireless Printing");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("wirelessPrinting")));
    }
}
