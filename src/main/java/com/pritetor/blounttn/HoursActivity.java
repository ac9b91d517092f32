/*
 * Location and hours screen. displayDirections opens a maps directions URL for an address from
 * currentLibrary.addresses: with several entries it shows a chooser listing their keys, with
 * exactly one it uses the "main" key, and with none it does nothing. onHolidayHours logs an
 * analytics event and opens the holiday-closings website by key.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HoursActivity extends CTBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "Location & Hours";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_hours);
        stub.inflate();
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("Location & Hours");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Location & Hours", "Location & Hours");
    }

    public void displayDirections(View v) {
        // Used only by the single-address branch; the dialog branch builds its own intent.
        Intent intent = null;
        final JSONObject addressObject =  currentLibrary.addresses;
        if(addressObject.length() > 1) {
            // The dialog items and the click handler index the same key list, so the tapped
            // position maps to its address key.
            final ArrayList<String> addressKeys = returnStringKeys(addressObject);
            final CharSequence[] items = addressKeys.toArray(new CharSequence[addressKeys.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Address");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Intent intent = null;
                    try {
                        String addressKey = addressKeys.get(item);
                        // Uri.encode percent-encodes spaces and punctuation in the address so it
                        // fits in the daddr query parameter.
                        intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(addressObject.getString(addressKey))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
            builder.show();
        }
        else {
            // The lone address must be stored under "main"; any other key makes getString throw
            // JSONException, which leaves intent null so nothing starts. Example: {"main": "..."}
            // opens directions, while {"north": "..."} does not.
            if (addressObject.length() == 1) {
                try {
                    intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(addressObject.getString("main"))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
    }

    public void onHolidayHours(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Holidays Hours");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(HoursActivity.this, Uri.parse(getWebsiteByKey("holidayClosings")));
    }
}
