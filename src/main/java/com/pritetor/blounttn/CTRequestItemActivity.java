/*
 * Places a request for one catalog item passed in the intent: the user picks a stored account and
 * a pickup location, then submits. onCreate fills the account spinner with stored account names
 * and the location spinner with the keys of the config's pickupLocations object, keeping each
 * key's code at the same index in pickupLocationCodes. onRequestItem maps the two spinner
 * positions back to an account and a code, registers as the request listener and calls
 * requestItem. The outcome arrives in itemRequestSuccessful or didFailWithError; each one closes
 * the progress dialog and shows an alert.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CTRequestItemActivity extends CTBaseActivity implements CTAccountManager.CTAccountRequestListener {

    CTSearchResult displayItem;

    SharedPreferences preferences;

    Spinner spnrAccounts;
    Spinner spnrLocation;
    Spinner spnrVolumes;
    TextView txtTitle;
    WebView webView;

    Button btnRequest;

    /**
     * Parallel to the location names shown in the spinner. If the names are ["Branch A", "Branch
     * B"] and the user picks position 1, the code stored at index 1 is sent.
     */
    ArrayList<String> pickupLocationCodes = new ArrayList<>();
    JSONArray jsonItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "REQUEST ITEM";

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.dialog_requestitem);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("REQUEST ITEM");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        spnrAccounts = findViewById(R.id.accountSpinner);
        spnrLocation = findViewById(R.id.pickupSpinner);
        spnrVolumes = findViewById(R.id.volumeSpinner);

        Bundle extras = getIntent().getExtras();
        // Requires an "ITEM" extra holding the search result as Gson JSON, the same encoding the
        // search screen uses when it opens item screens.
        displayItem = new Gson().fromJson(extras.getString("ITEM"), CTSearchResult.class);

        ArrayList<String> allLocations = new ArrayList<>();
        ArrayList<String> allAccounts = new ArrayList<>();
        for (CTPatronAccount ctPatronAccount : accountManager.getAllStoredAccounts()) {
            allAccounts.add(ctPatronAccount.name);
        }

        try {
            // Each key from names() is added to the display list, and its value, read by that key,
            // is added to the code list at the same index. If pickupLocations is missing,
            // getJSONObject throws JSONException; it is printed, and the location lists stay
            // empty.
            for(int i = 0; i < configLibraryInformation.getJSONObject("pickupLocations").names().length(); i++) {
                allLocations.add(configLibraryInformation.getJSONObject("pickupLocations").names().getString(i));
                pickupLocationCodes.add(configLibraryInformation.getJSONObject("pickupLocations").getString(allLocations.get(i)));
            }
        }
        catch (JSONException jsone) {
            jsone.printStackTrace();
        }


        // Account names are listed in the order getAllStoredAccounts returns them, which is the
        // order onRequestItem depends on.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, allAccounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrAccounts.setAdapter(adapter);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, allLocations);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrLocation.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Request Item", "Request Item");
    }

    public void onRequestItem(View view) {
        gaTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Button Press")
                            .setAction("Request Item")
                            .build());

        // The progress dialog is shown before validation because didFailWithError, which the
        // no-account path also uses, cancels pDialog.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Requesting...");
        pDialog.show();

        // The spinner position is used as an index into getAllStoredAccounts(). This depends on
        // that list having the same order as when the spinner was filled in onCreate. An empty
        // spinner (no stored account) has no position and fails the request.
        int index = spnrAccounts.getSelectedItemPosition();
        if (index == AdapterView.INVALID_POSITION) {
            didFailWithError("You have no accounts configured.", 0);
            return;
        }
        CTPatronAccount chosenPatron = accountManager.getAllStoredAccounts().get(index);

        // The selected location position is turned into its code, so the request carries the code
        // rather than the display name.
        String pickupLocation = pickupLocationCodes.get(spnrLocation.getSelectedItemPosition());

        // The listener is set before the request so the outcome reaches this activity.
        accountManager.itemRequestListener = this;
        accountManager.requestItem(displayItem.recordId, chosenPatron, pickupLocation, "");

        // The analytics event is logged once the request has been sent, whatever its outcome.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", displayItem.recordId);
        bundle.putString("pickup_location", pickupLocation);
        mFirebaseAnalytics.logEvent("item_request", bundle);
    }

    @Override
    public void didFailWithError(String errorMessage, int statusCode) {
        // Shows the given errorMessage as is. This covers server errors and the local no-account
        // case, which passes status 0.
        pDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error Requesting Item")
                .setMessage(errorMessage)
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
    public void itemRequestSuccessful(boolean didSucceed, String message, CTPatronAccount patron) {
        pDialog.cancel();

        // The title is chosen by didSucceed, and the server message is shown in both cases.
        String title = "Unable to Request";
        if(didSucceed) {
            title = "Request Successful";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
