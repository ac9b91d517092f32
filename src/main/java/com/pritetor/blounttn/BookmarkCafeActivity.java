/*
 * Shows the café screen inside the shared activity_main frame and opens its two menu pages in a
 * Custom Tab. The addresses come from the inherited getWebsiteByKey with the keys "menu" and
 * "cateringMenu", so no URL appears in this class. Each tap logs a Firebase "user_interaction"
 * event named after the page before opening it.
 */
package com.pritetor.blounttn;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class BookmarkCafeActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "BOOKMARK CAFE";

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_bookmarkcafe);
        stub.inflate();

        // super.onCreate runs after the stub is inflated, matching the order in the other screens.
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("BOOKMARK CAFE");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * The Firebase screen name is set on every resume, while the Google Analytics view is sent
     * only from onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Bookmark Cafe", "Bookmark Cafe");

    }

    public void onMenu(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Bookmark Cafe Menu");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("menu")));

    }

    public void onCateringMenu(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Catering Menu");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("cateringMenu")));

    }

}
