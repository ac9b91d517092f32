/*
 * Shows the catalog search menu and passes the tapped choice on to the catalog search screen.
 * onCreate puts the menu layout into the shared stub before the base class setup runs.
 * onStartSearch reads the tapped view's tag as the material and sends it as the "MATERIAL" extra,
 * or sends an empty string when the view has no tag.
 */
package com.pritetor.blounttn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class CTSearchMenuActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);

        screenName = "SEARCH CATALOG";

        // The stub is filled before super.onCreate runs, the same order every screen in this
        // package uses.
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_searchmenu);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("SEARCH MENU");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Search Menu", "Search Menu");
    }

    public void onStartSearch(View view) {

        String material = "";

        // A view with no tag makes toString throw NullPointerException. The catch swallows it, so
        // the search still opens with material left empty.
        try {
            material = view.getTag().toString();

        } catch (NullPointerException e) {

        }

        Intent intent = new Intent(this, CTSearchCatalogActivity.class);
        intent.putExtra("MATERIAL", material);
        startActivity(intent);

    }

}
