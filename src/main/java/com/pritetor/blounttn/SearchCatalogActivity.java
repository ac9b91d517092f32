/*
 * Runs keyword catalog searches for one material type on the shared search-results screen from
 * CTSearchCatalogActivity. onCreate stores the MATERIAL extra in materialCode and titles the
 * screen after it. When a non-empty searchterm extra is also present, it fills the search box and
 * starts the search at once; this is how SearchMenuActivity and SearchFiltersActivity hand over
 * typed queries. onSearch checks the box, shows pDialog and calls catalogServicesManager, whose
 * callbacks cancel that dialog and then rebind the list or show an error.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

//-----------------------------------------------------------------------------
// SearchCatalogActivity Class
// Handles keyword catalog searches.
//-----------------------------------------------------------------------------
public class SearchCatalogActivity extends CTSearchCatalogActivity {
    //------------------------------------------------------------------------------
    // onCreate: Called when the activity is first created.
    //------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, and the inherited views such as lblTopTitle and
        // txtSearchTerms are used only after it returns.
        super.onCreate(savedInstanceState);

        // Get extras
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // The title is built from the material: DVD gives SEARCH DVD, while the empty material
            // sent for all materials gives SEARCH followed by a space.
            materialCode = extras.getString("MATERIAL");
            screenName = "SEARCH " + materialCode.toUpperCase();
            lblTopTitle.setText("SEARCH " + materialCode.toUpperCase());

            // A missing searchterm extra makes searchterms null, so length throws and the catch
            // swallows it; no automatic search starts.
            try {
                // Attempt to display search terms and start search
                String searchterms = extras.getString("searchterm");
                txtSearchTerms.setText(searchterms);

                // Only a non-empty term triggers onSearch; null can be passed as the view because
                // onSearch never reads it.
                if (searchterms.length() > 0) {
                    // Start search
                    onSearch(null);
                }
            } catch(Exception e) {}
        }

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Reveals the filter icon so the user can reach onFilter from this screen.
        ImageView filterImg = findViewById(R.id.imgFilter);
        filterImg.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Search Catalog", "Search Catalog");
    }

    //------------------------------------------------------------------------------
    // onSearch: Called when the button is clicked to start searching catalog.
    //------------------------------------------------------------------------------
    @Override
    public void onSearch(View v) {
        // The button event is sent before validation, so empty searches are counted too.
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Catalog Search").build());

        if (txtSearchTerms.getText().toString().length() == 0) {
            // Show error message if search terms are left blank
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Search Terms").setMessage("You must enter search terms.").setCancelable(true)
                    .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
        } else {
            // Show progess dialog and execute search
            pDialog = new ProgressDialog(SearchCatalogActivity.this);
            pDialog.setMessage("Searching");
            pDialog.show();

            // Searches with the box text and materialCode and leaves the third argument empty;
            // results come back through didReceiveResults or didFailWithError.
            catalogServicesManager.executeWithSearchQuery(txtSearchTerms.getText().toString(), materialCode, "");

            // Log search to analytics
            Bundle params = new Bundle();
            // The query text is logged after the request is sent.
            params.putString("search_query", txtSearchTerms.getText().toString());
            mFirebaseAnalytics.logEvent("catalog_search", params);
        }
    }

    @Override
    public void didFailWithError(String response, int statusCode) {
        // Closes the progress dialog opened in onSearch before showing the error; response and
        // statusCode are not displayed.
        pDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving results. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override public void didReceiveResults(List<CTSearchResult> results) {
        pDialog.cancel(); // Stop search progress dialog

        // Notify search results adapter that data has changed
        searchResultsAdapter.notifyDataSetChanged();

        // Assign adapter to listview
        listView.setAdapter(searchResultsAdapter);

        // Notify search results adapter that data has changed
        searchResultsAdapter.notifyDataSetChanged();
    }

    //------------------------------------------------------------------------------
    // onFilter: start activity to allow user to apply filters to advanced search
    //------------------------------------------------------------------------------
    public void onFilter(View v) {
        // Open advanced filter activity
        Intent i = new Intent(this, SearchFiltersActivity.class);

        // The filters screen starts a new SearchCatalogActivity and finishes itself instead of
        // returning a result here, so applying filters opens a fresh results screen.
        startActivity(i);
    }
}
