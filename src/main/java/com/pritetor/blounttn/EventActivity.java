/*
 * Event search screen. onCreate inflates the events layout into the main layout's stub before the
 * base onCreate and records a screen view. onSearch logs the button press, shows a "Loading"
 * progress dialog and hands the search box text and chosenLibrary to eventManager. limitBranch
 * shows a branch list; a tap sets chosenLibrary and reruns onSearch, so the branch choice and the
 * current search text are sent together.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;

public class EventActivity extends CTEventsActivity {

    Button btnLimitSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "EVENTS";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_events);
        stub.inflate();
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("EVENT SEARCH");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Events", "Events");
    }

    @Override
    public void onSearch(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Event Search").build());
        // A new ProgressDialog is created on every search and replaces the one held in pDialog.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading");
        pDialog.show();

        eventManager.executeWithQueryAndLibrary(txtSearchTerms.getText().toString(), chosenLibrary);
    }

    @Override
    public void limitBranch(View v) {
        // Item positions must line up with the switch cases below: position i in this array is
        // handled by case i, so a new branch needs an entry in both places. Example: tapping
        // "Hazlet" gives position 5, which sets chosenLibrary to "Hazlet".
        final CharSequence[] items = {"All branches",
                "Allentown",
                "Atlantic Highlands",
                "Colts Neck",
                "Eastern Branch",
                "Hazlet",
                "Headquarters",
                "Holmdel",
                "Howell",
                "Marlboro",
                "Ocean Township",
                "Oceanport",
                "Wall Township",
                "West Long Branch"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Limit by Branch:");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // Position 0 stores an empty string instead of a branch name.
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

                // The analytics action includes the chosen name, so position 0 logs only the
                // prefix.
                gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Event Search Limit - " + chosenLibrary).build());
                // onSearch does not use its view argument, so null can be passed when the search
                // is started from the dialog.
                onSearch(null);
            }
        });
        builder.show();
    }
}
