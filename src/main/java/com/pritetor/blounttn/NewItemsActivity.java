/*
 * Runs a catalog search for new items as soon as the screen opens, reusing the catalog search
 * screen from CTSearchCatalogActivity with its search bar hidden. onCreate reads the MATERIAL
 * extra into materialCode, shows a progress dialog and asks catalogServicesManager for the
 * wildcard term in that material. The manager's callbacks, didReceiveResults or didFailWithError,
 * close that same pDialog and then either rebind the results list or show an error alert. onSearch
 * repeats the search with typed terms if it is called.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

//-----------------------------------------------------------------------------
// NewItemsActivity Class
// Lists new items from the catalog.
//-----------------------------------------------------------------------------
public class NewItemsActivity extends CTSearchCatalogActivity {

    //------------------------------------------------------------------------------
    // onCreate: Called when the activity is first created.
    //------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate runs first here, and the inherited views used below are touched only
        // after it returns.
        super.onCreate(savedInstanceState);

        // Any failure while hiding the search bar, such as the view not being found, is swallowed
        // so the screen still loads and searches.
        try {
            LinearLayout searchLayout = findViewById(R.id.searchBarLayout);
            searchLayout.setVisibility(View.GONE);
        } catch (Exception e) {}

        // Get extras
        Bundle extras = getIntent().getExtras();

        // Without extras, materialCode, screenName and the title keep their inherited values, and
        // the search still runs with that material.
        if (extras != null) {
            materialCode = extras.getString("MATERIAL");
            screenName = "NEW ITEMS";
            lblTopTitle.setText("NEW ITEMS");
        }

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The dialog is kept in pDialog so the result or error callback can cancel it; it has to
        // exist before the search is started.
        pDialog = new ProgressDialog(NewItemsActivity.this);
        pDialog.setMessage("Searching");
        pDialog.show();

        // Searches with the wildcard term * in place of typed terms, passing the material code and
        // an empty third argument; the outcome arrives through didReceiveResults or
        // didFailWithError.
        catalogServicesManager.executeWithSearchQuery("*", materialCode, "");
    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "New Items", "New Items");
    }

    //------------------------------------------------------------------------------
    // onSearch: Called when the button is clicked to start searching catalog.
    //------------------------------------------------------------------------------
    @Override
    public void onSearch(View v) {
        // The button event is sent before validation, so empty searches are counted too.
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("New Items Search").build());

        if (txtSearchTerms.getText().toString().length() == 0) {
            // Show error message if search terms are left blank
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Search Terms").setMessage("You must enter search terms.").setCancelable(true)
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();

            return;
        } else {
            // Execute search and show progress dialog during search
            pDialog = new ProgressDialog(NewItemsActivity.this);
            pDialog.setMessage("Searching");
            pDialog.show();
            catalogServicesManager.executeWithSearchQuery(txtSearchTerms.getText().toString(), materialCode, "");
        }
    }

    @Override
    public void didFailWithError(String response, int statusCode) {
        // Closes the progress dialog opened by onCreate or onSearch before reporting the failure;
        // response and statusCode are not shown to the user.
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

    @Override
    public void didReceiveResults(List<CTSearchResult> results) {
        // Closes the progress dialog started with the search before the list is refreshed from
        // searchResultsAdapter.
        pDialog.cancel();

        // Notify search results adapter that data has changed
        searchResultsAdapter.notifyDataSetChanged();

        // Assign adapter to listview
        listView.setAdapter(searchResultsAdapter);

        // Notify search results adapter that data has changed
        searchResultsAdapter.notifyDataSetChanged();
    }
}
