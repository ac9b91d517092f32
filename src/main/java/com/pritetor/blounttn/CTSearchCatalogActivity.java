/*
 * Searches the library catalog for typed terms, optionally limited by a material code from the
 * intent, and lists the results; tapping a row opens its details. The search adapter is built over
 * the list returned by getCachedSearchResults, and didReceiveResults only notifies and rebinds it.
 * The screen therefore relies on the service filling that same list instance, and row taps read
 * from it by position. Searches start from the search button or from the keyboard's Done action,
 * and each search shows a progress dialog that the callbacks close.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.List;

public class CTSearchCatalogActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesSearchListener {

    CTCatalogServices catalogServicesManager;
    CTSearchResultsAdapter searchResultsAdapter;

    Button btnSearch;
    EditText txtSearchTerms;
    ListView listView;

    /**
     * Taken from the "MATERIAL" extra. It is empty when the intent has no extras, and null when
     * extras exist but lack that key, because Bundle.getString returns null for a missing key.
     */
    protected String materialCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "SEARCH CATALOG";

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_search);
        stub.inflate();

        super.onCreate(savedInstanceState);
        gaTracker.setScreenName("SEARCH CATALOG");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        listView = findViewById(R.id.listView);
        btnSearch = findViewById(R.id.btnSearch);
        txtSearchTerms = findViewById(R.id.txtSearchTerms);

        // The keyboard's Done action runs the same search as the button. Returning false leaves
        // the event unconsumed, so default handling still runs.
        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    onSearch(v);
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int pos, long arg3)
            {
                // The tapped position indexes the service's cached results, the same list the
                // adapter shows. The item is passed as Gson JSON under "ITEM", the key
                // CTRequestItemActivity decodes.
                CTSearchResult searchResult = catalogServicesManager.getCachedSearchResults().get(pos);
                Intent intent = new Intent(getApplicationContext(), CTItemDetailsActivity.class);
                intent.putExtra("ITEM", new Gson().toJson(searchResult));
                startActivity(intent);
            }
        });

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            materialCode = getIntent().getExtras().getString("MATERIAL");
        }
        else {
            materialCode = "";
        }

        // The service gets the API version, the library code and this activity as its listener
        // before any search can run.
        catalogServicesManager = new CTCatalogServices(this);
        catalogServicesManager.setAPIVersion(mApiVersion, currentLibrary.code);
        catalogServicesManager.catalogServicesSearchListener = this;

        // The adapter wraps the cached results list but is attached to the ListView only when
        // results first arrive.
        searchResultsAdapter = new CTSearchResultsAdapter(CTSearchCatalogActivity.this, R.layout.cell_item, catalogServicesManager.getCachedSearchResults());

    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Search Catalog", "Search Catalog");
    }


    public void onSearch(View view) {
        // Only a zero-length entry is rejected; text made only of spaces is still searched.
        if(txtSearchTerms.getText().toString().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Search Terms")
                    .setMessage("You must enter search terms.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        // The progress dialog is created before the search starts, because each callback cancels
        // pDialog.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Searching");
        pDialog.show();
        catalogServicesManager.executeWithSearchQuery(txtSearchTerms.getText().toString(), materialCode, "");

        Bundle bundle = new Bundle();
        bundle.putString("search_query", txtSearchTerms.getText().toString());
        mFirebaseAnalytics.logEvent("catalog_search", bundle);

    }

    @Override
    public void didFailWithError(String errorMessage, int statusCode) {
        // Any failure shows the same fixed message; errorMessage and statusCode are not displayed.
        pDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving events. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void didFailWithoutResults() {
        // A search with no results shows a notice and leaves any earlier results in the list.
        pDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Results")
                .setMessage("Your search query returned no results")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void didReceiveResults(List<CTSearchResult> results) {
        pDialog.cancel();

        // The adapter reads the service's cached list rather than the results argument, so it
        // expects the service to have filled that list before this call.
        searchResultsAdapter.notifyDataSetChanged();
        listView.setAdapter(searchResultsAdapter);
        searchResultsAdapter.notifyDataSetChanged();
    }
}
