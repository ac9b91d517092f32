/*
 * Serves the search menu. A free-text box opens SearchCatalogActivity across all materials, and
 * material buttons open it for the material named in the pressed view's tag. Both paths send a
 * MATERIAL extra, but only the free-text path adds searchterm, which makes the catalog screen run
 * the search at once.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;

//-----------------------------------------------------------------------------
// SearchMenuActivity Class
// Handles material type button clicks.
//-----------------------------------------------------------------------------
public class SearchMenuActivity extends CTSearchMenuActivity {
    EditText txtSearchTerms;

    //------------------------------------------------------------------------------
    // onCreate: Called when the activity is first created.
    //------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_main);
        screenName = "SEARCH CATALOG";

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_searchmenu);
        stub.inflate();

        super.onCreate(savedInstanceState);
        // Bound after super.onCreate, once the inflated menu layout is part of the content view.
        txtSearchTerms = findViewById(R.id.txtSearchTerms);

        // The analytics name SEARCH MENU differs from the screenName SEARCH CATALOG set above.
        gaTracker.setScreenName("SEARCH MENU");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Search Menu", "Search Menu");
    }

    //------------------------------------------------------------------------------
    // onSearch: Called when the button is clicked to start searching catalog.
    //------------------------------------------------------------------------------
    public void onSearch(View v) {
        // An empty box shows an alert instead of opening the catalog; a null listener on Close
        // just dismisses it.
        if(txtSearchTerms.getText().length() < 1){
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle("Invalid Search Terms");
            alert.setMessage("You have not entered any terms to search for.");
            alert.setPositiveButton("Close", null);
            alert.show();

            return;
        }

        Intent i = new Intent(this, SearchCatalogActivity.class);
        i.putExtra("searchterm", txtSearchTerms.getText().toString());
        // An empty MATERIAL, the same value the filter screen sends for All Materials, requests no
        // material restriction.
        i.putExtra("MATERIAL", "");
        startActivity(i);
    }

    @Override
    public void onStartSearch(View view) {
        String material = "";
        // A missing view or tag leaves the material empty
        try { material = view.getTag().toString(); } catch (NullPointerException e) {}

        // The material becomes part of the event action: a tag of DVD gives Search Menu DVD, and a
        // button without a tag gives Search Menu followed by a space.
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Search Menu " + material).build());

        // Open catalog activity with material filter
        Intent i = new Intent(this, SearchCatalogActivity.class);
        // No searchterm extra is sent, so the catalog screen opens titled for the material and
        // does not search until the user types.
        i.putExtra("MATERIAL", material);

        // Start search results activity
        startActivity(i);
    }
}
