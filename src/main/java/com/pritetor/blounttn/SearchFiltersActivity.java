/*
 * Lets the user pick a material type and enter search terms, then hands both to
 * SearchCatalogActivity. onCreate inflates the filter layout into the base screen, binds the
 * spinner and text box, and fills the material spinner from a fixed list whose first entry means
 * no filter. onFilterSearch maps that entry to an empty material and starts the catalog screen
 * with searchterm and MATERIAL extras. It then finishes itself, so the filter screen does not stay
 * in the back stack.
 */
package com.pritetor.blounttn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTSearchResult;

import java.util.ArrayList;

import org.json.JSONArray;

public class SearchFiltersActivity extends CTBaseActivity {
    SharedPreferences preferences;
    TextView txtTitle;
    WebView webView;
    EditText txtSearchTerms;
    JSONArray jsonItems = null;
    Spinner spnrMaterial;
    Spinner spnrAudience;
    CTSearchResult displayItem;
    Button btnFilter;

    //---------------------------------------------------------------------------
    // onCreate Method
    //---------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and dialog_searchfilters is inflated into the stub before
        // super.onCreate, so the views looked up below already exist.
        this.setContentView(R.layout.activity_main);
        screenName = "SEARCH FILTER";

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.dialog_searchfilters);
        stub.inflate();

        super.onCreate(savedInstanceState);

        spnrMaterial = findViewById(R.id.spnrMaterial);
        spnrAudience = findViewById(R.id.spnrMaterial);
        txtSearchTerms = findViewById(R.id.txtSearchTerms);

        // Each label is passed on as the material value exactly as written, so its spelling
        // matters; All Materials is the only entry turned into an empty value.
        ArrayList<String> materialTypesArray = new ArrayList<String>();
        materialTypesArray.add("All Materials");
        materialTypesArray.add("Audiobook");
        materialTypesArray.add("Blu-ray");
        materialTypesArray.add("Book");
        materialTypesArray.add("CD-ROM");
        materialTypesArray.add("DVD");
        materialTypesArray.add("eAudio");
        materialTypesArray.add("eBook");
        materialTypesArray.add("Equipment");
        materialTypesArray.add("Kit");
        materialTypesArray.add("Magazine");
        materialTypesArray.add("Microform");
        materialTypesArray.add("MP3");
        materialTypesArray.add("Music CD");
        materialTypesArray.add("Periodical");
        materialTypesArray.add("Realia");
        materialTypesArray.add("Website");
        materialTypesArray.add("Adult");
        materialTypesArray.add("Juvenile");

        ArrayList<String> audienceArray = new ArrayList<String>();
        audienceArray.add("All");
        audienceArray.add("Adult");
        audienceArray.add("Young Adult");
        audienceArray.add("Teen");
        audienceArray.add("Children");

        // simple_spinner_item draws the closed spinner and simple_spinner_dropdown_item draws the
        // open list; both are platform layouts.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, materialTypesArray);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnrMaterial.setAdapter(dataAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Advanced Search", "Advanced Search");
    }

    //---------------------------------------------------------------------------
    // onFilterSearch Method
    //---------------------------------------------------------------------------
    public void onFilterSearch(View view) {
        String material = "";

        // The All M prefix matches the All Materials entry and sends an empty material, the same
        // value SearchMenuActivity sends for an unfiltered search; picking DVD sends MATERIAL=DVD.
        if (spnrMaterial.getSelectedItem().toString().contains("All M") == true)
            material = "";
        else
            material = spnrMaterial.getSelectedItem().toString();


        // Open catalog activity with search and material filters
        Intent i = new Intent(this, SearchCatalogActivity.class);
        // Empty terms are passed on as well; the catalog screen then shows its title but does not
        // start a search.
        i.putExtra("searchterm", txtSearchTerms.getText().toString());
        i.putExtra("MATERIAL", material);

        // Start search results activity
        startActivity(i);

        // Finishing here removes the filter screen, so Back from the new results screen skips it.
        finish();

    }
}
