/*
 * Offers buttons for the library's digital lending services. Each handler records the tap and
 * opens that service's site in a custom tab, using the URL getWebsiteByKey returns for a fixed
 * key. Six handlers log a Firebase "user_interaction" event named after the service, while
 * onEbscoeBooks sends a Google Analytics button event instead. Screen views go to Google Analytics
 * in onCreate and to Firebase in onResume, under different names.
 */
package com.pritetor.blounttn;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class DigitalDownloadsActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);

        screenName = "DIGITAL DOWNLOADS";

        // The downloads layout is placed into the stub before super.onCreate runs.
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_digitaldownloads);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("DIGITAL DOWNLOADS");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Online Services", "Online Services");
    }

    public void onHoopla(View view) {

        // The event is logged before the launch, so the tap is counted even if opening the page
        // fails.
        Bundle params = new Bundle();
        params.putString("name", "Hoopla");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("hoopla")));

    }

    public void onFlipster(View view) {

        Bundle params = new Bundle();
        params.putString("name", "Flipster");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("flipster")));
    }

    public void onOverdrive(View view) {

        Bundle params = new Bundle();
        params.putString("name", "Overdrive");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("overdrive")));
    }

    public void onKanopy(View view) {

        Bundle params = new Bundle();
        params.putString("name", "Kanopy");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("kanopy")));
    }

    public void onBiblioboard(View view) {

        Bundle params = new Bundle();
        params.putString("name", "Biblioboard");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("biblioboard")));
    }

    public void onOneClickDigital(View view) {

        Bundle params = new Bundle();
        params.putString("name", "OneClickDigital");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("oneClickDigital")));

    }

    public void onEbscoeBooks(View view) {

        // This handler reports through gaTracker with a category and an action, so the tap does
        // not appear among the Firebase user_interaction events.
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Digital Downloads - EBSCO eBooks")
                .build());

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("ebscoEbooks")));
    }

}
