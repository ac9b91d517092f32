/*
 * Event search screen. onCreate builds a CTEventManager set up with the base class's API version
 * and library code, registers this activity as its listener, and builds the list adapter on the
 * list from getCachedEvents. onSearch shows a progress dialog and asks the manager to query with
 * the text box's terms and the chosen branch. The manager answers through didReceiveEvents or
 * didFailWithError, and each of them dismisses the dialog. didReceiveEvents ignores its argument
 * and only refreshes the adapter, so the rows shown come from the list the adapter was built on. A
 * tap reads getCachedEvents by position, serializes that event to JSON and opens
 * CTEventDetailsActivity.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;
import com.pritetor.cteventsmanager.CTEventManager;
import com.pritetor.cteventsmanager.CTEventManager.CTEventsListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.List;

/**
 *
 * Displays the search interface and the CTEvents search results in a list.
 */
public class CTEventsActivity extends CTBaseActivity implements CTEventsListener {
    ListView listView;                      //Our ListView
    CTEventsAdapter eventsAdapter;          //Our CTEvents adapter
    CTEventManager eventManager;            //Our CTEvents Manager
    /**
     * An empty string means no branch filter. limitBranch sets it and onSearch sends it with every
     * query.
     */
    String chosenLibrary = "";              //Our chosen library

    Button btnSearch;                       //Our search button
    EditText txtSearchTerms;                //Our search terms entry control

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "EVENTS";

        //Inflate our custom layout
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_events);
        stub.inflate();

        // Runs after the stub is inflated, so the base class's onCreate finds the events layout
        // already in place.
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("EVENTS SEARCH");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        listView = findViewById(R.id.listView);
        btnSearch = findViewById(R.id.btnSearch);
        txtSearchTerms = findViewById(R.id.txtSearchTerms);

        // The manager is created before the adapter because the adapter's data comes from it. The
        // listener is set before the first onSearch so that the results come back here.
        eventManager = new CTEventManager(this);
        eventManager.setAPIVersion(mApiVersion, currentLibrary.code);
        eventManager.eventsListener = this;

        // The adapter is not attached to the list here; didReceiveEvents attaches it when the
        // first results arrive.
        eventsAdapter = new CTEventsAdapter(this, R.layout.cell_event, eventManager.getCachedEvents());

        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a search. Returning false leaves the event
                // unconsumed, so the TextView still applies its own default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSearch(v);
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the manager's cached list, so that list must be in the same
                // order as the rows the adapter shows.
                CTEvent chosenEvent = eventManager.getCachedEvents().get(position);

                Intent intent = new Intent(getApplicationContext(), CTEventDetailsActivity.class);

                Gson gson = new Gson();
                String chosenEventString = gson.toJson(chosenEvent);

                // CTEventDetailsActivity reads the event back under this same key.
                intent.putExtra("CHOSENEVENT", chosenEventString);
                startActivity(intent);


            }
        });

        //Go ahead and run a search immediately
        onSearch(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen( this,  "Events",  "Events");
    }

    /**
     * Run our events search.
     */
    public void onSearch(View view) {
        // Each search creates a new dialog in the shared pDialog field, so the callbacks cancel
        // only the most recent one.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading");
        pDialog.show();

        Bundle bundle = new Bundle();
        // The logged query and the query sent both read the text box, and empty text is sent
        // unchanged as a search with no terms.
        bundle.putString("event_query", txtSearchTerms.getText().toString());
        mFirebaseAnalytics.logEvent("event_search", bundle);

        eventManager.executeWithQueryAndLibrary(txtSearchTerms.getText().toString(), chosenLibrary);
    }

    /**
     * Display branch chooser.
     */
    public void limitBranch(View view) {
        // Array order must match the switch below, which turns an index back into a branch name.
        // Index 0, "All branches", maps to the empty filter. Tapping "Howell" gives item 8, so
        // chosenLibrary becomes "Howell".
        final CharSequence[] branches = {"All branches", "Allentown", "Atlantic Highlands",
                "Colts Neck", "Eastern Branch", "Hazlet", "Headquarters",
                "Holmdel", "Howell", "Marlboro", "Ocean Township",
                "Oceanport", "Wall Township",  "West Long Branch"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Limit by Branch:");
        builder.setItems(branches, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch(item)
                {
                    case 0:
                        chosenLibrary = "";
                        break;
                    case 1:
                        chosenLibrary = "Allentown";
                        break;
                    case 2:
                        chosenLibrary = "Atlantic Highlands";
                        break;
                    case 3:
                        chosenLibrary = "Colts Neck";
                        break;
                    case 4:
                        chosenLibrary = "Eastern Branch";
                        break;
                    case 5:
                        chosenLibrary = "Hazlet";
                        break;
                    case 6:
                        chosenLibrary = "Headquarters";
                        break;
                    case 7:
                        chosenLibrary = "Holmdel";
                        break;
                    case 8:
                        chosenLibrary = "Howell";
                        break;
                    case 9:
                        chosenLibrary = "Marlboro";
                        break;
                    case 10:
                        chosenLibrary = "Ocean Township";
                        break;
                    case 11:
                        chosenLibrary = "Oceanport";
                        break;
                    case 12:
                        chosenLibrary = "Wall Township";
                        break;
                    case 13:
                        chosenLibrary = "West Long Branch";
                        break;
                }

                // Reruns the search at once with the new filter. It passes null because onSearch
                // does not use its view argument.
                onSearch(null);         //Call our search immediately
            }
        });

        builder.show();                 //Show our dialog box
    }

    /**
     * Events retrieval failure, display error message.
     */
    @Override
    public void didFailWithError(String reason, int status) {
        // The progress dialog is dismissed before the alert. The reason and status are not shown
        // to the user.
        pDialog.cancel();
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error").setMessage("There was an error retrieving events. Please try again later.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });

            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Events retrieval success, refresh the list.
     */
    @Override
    public void didReceiveEvents(List<CTEvent> events) {
        pDialog.cancel();

        // setAdapter attaches the adapter on the first result, and the calls on either side tell
        // it the cached list has changed.
        eventsAdapter.notifyDataSetChanged();
        listView.setAdapter(eventsAdapter);
        eventsAdapter.notifyDataSetChanged();
    }

}
