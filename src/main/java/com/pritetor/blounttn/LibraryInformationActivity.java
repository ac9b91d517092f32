/*
 * Shows the library information screen and turns each button press into an analytics record plus a
 * navigation. Most handlers log a Firebase user_interaction event (general information sends a
 * Google Analytics button event instead) and then open a site, looked up by key through
 * getWebsiteByKey, in the base class's custom tab. The hours button starts HoursActivity. The
 * Tennessee Reads button launches an installed app when the package manager finds it and otherwise
 * falls back to a website. The directions button builds a map URL from currentLibrary.addresses,
 * asking the user to pick one first when more than one address is stored.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//-----------------------------------------------------------------------------
// LibraryInformationActivity Class
// Handles library information.
//-----------------------------------------------------------------------------
public class LibraryInformationActivity extends CTBaseActivity {
    //------------------------------------------------------------------------------
    // onCreate: Called when the activity is first created.
    //------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set and the stub inflated before super.onCreate, so the screen's
        // views already exist when the base class's setup runs.
        this.setContentView(R.layout.activity_main);
        screenName = "LIBRARY INFORMATION";

        // includeLayout is a ViewStub placeholder in activity_main; inflate swaps it for
        // layout_libraryinformation, and a stub can be inflated only once.
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_libraryinformation);
        stub.inflate();

        super.onCreate(savedInstanceState);

        // Records the screen view in Google Analytics under the same name used for screenName.
        gaTracker.setScreenName("LIBRARY INFORMATION");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Firebase screen tracking is set in onResume, so each return to this screen is counted
        // and not just its first creation.
        mFirebaseAnalytics.setCurrentScreen(this, "Library Information", "Library Information");
    }

    //------------------------------------------------------------------------------
    // onGeneralInformation: opens generalInformation website in browser
    //------------------------------------------------------------------------------
    public void onGeneralInformation(View v) {
        // Unlike the other link handlers, this one records a Google Analytics button event rather
        // than a Firebase user_interaction event.
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("General Information").build());
        // getWebsiteByKey maps the key to a URL string, and Uri.parse turns it into the Uri that
        // customTabsIntent opens.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("generalInformation")));
    }

    //------------------------------------------------------------------------------
    // onLibraryDepartments: opens libraryDepartments website in browser
    //------------------------------------------------------------------------------
    public void onLibraryDepartments(View v) {
        // Every link handler sends the same user_interaction event and tells buttons apart only by
        // the name parameter, so reports group presses by that value.
        Bundle params = new Bundle();
        params.putString("name", "Library Departments");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("libraryDepartments")));
    }

    //------------------------------------------------------------------------------
    // onLocationsHours: opens HoursActivity.
    //------------------------------------------------------------------------------
    public void onLocationsHours(View v) {
        // Opens the in-app hours screen directly; no analytics event is logged for this button.
        Intent i = new Intent(this, HoursActivity.class);
        startActivity(i);
    }

    //------------------------------------------------------------------------------
    // onBookmarkCafe: shows browser with bookmarkCafe
    //------------------------------------------------------------------------------
    public void onBookmarkCafe(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Bookmark Cafe");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("bookmarkCafe")));
    }

    //------------------------------------------------------------------------------
    // onBoardofTrustees: shows browser with libraryBoard
    //------------------------------------------------------------------------------
    public void onBoardofTrustees(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Board of Trustees");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // The site key for this button is libraryBoard, which does not match the handler's name.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("libraryBoard")));
    }

    //------------------------------------------------------------------------------
    // onLibraryFoundation: shows browser with libraryFoundation
    //------------------------------------------------------------------------------
    public void onLibraryFoundation(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Library Foundation");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("libraryFoundation")));
    }

    //------------------------------------------------------------------------------
    // onFriends: Shows browser with friends page
    //------------------------------------------------------------------------------
    public void onFriends(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Friends");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("friends")));
    }

    //------------------------------------------------------------------------------
    // onTennesseeReads: opens the available link depending on device/app availability.
    //------------------------------------------------------------------------------
    public void onTennesseeReads(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Tennessee Reads");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        boolean appAvailable = false;
        PackageManager manager = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, so
            // reaching the next line means the app is present.
            manager.getPackageInfo("com.overdrive.mobile.android.libby", PackageManager.GET_ACTIVITIES);
            appAvailable = true;
        } catch (PackageManager.NameNotFoundException e) {
            appAvailable = false;
        }

        // An installed app is started through its launch intent; otherwise the tennesseeReads site
        // opens in the custom tab.
        if (appAvailable == true) {
            Intent i = getPackageManager().getLaunchIntentForPackage("com.overdrive.mobile.android.libby");
            startActivity(i);
        } else {
            customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("tennesseeReads")));
        }
    }

    //------------------------------------------------------------------------------
    // OnTeens: displays teens page.
    //------------------------------------------------------------------------------
    public void onTeens(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Teens");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("teensInformation")));
    }

    //------------------------------------------------------------------------------
    // onChildren: displays children page.
    //------------------------------------------------------------------------------
    public void onChildren(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Children");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("childrensInformation")));
    }

    //------------------------------------------------------------------------------
    // displayDirections: launches default map program, directing to location
    //------------------------------------------------------------------------------
    public void displayDirections(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Display Directions");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // addresses maps a label to an address string. The key count picks the path: more than one
        // shows a picker dialog, exactly one launches directly, and an empty object does nothing.
        final JSONObject addressObject = currentLibrary.addresses;

        if (addressObject.length() > 1) {
            // The dialog rows are built from this key list in the same order, so the tapped row
            // index selects the matching key; with keys main and branch, tapping row 1 reads the
            // branch address.
            final ArrayList<String> addressKeys = returnStringKeys(addressObject);

            CharSequence[] items = addressKeys.toArray(new CharSequence[addressKeys.size()]);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Address");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    Intent mapIntent = null;
                    try {
                        String activeKey = addressKeys.get(item);
                        // Uri.encode escapes spaces and punctuation so the address fits as the
                        // daddr query value; for example, 12 Main St becomes 12%20Main%20St.
                        mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(addressObject.getString(activeKey))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    startActivity(mapIntent);
                }
            });

            // The map opens only after the user taps an address; dismissing the dialog opens
            // nothing.
            builder.show();
        } else if (addressObject.length() == 1) {
            Intent mapIntent = null;
            try {
                // With a single entry, the address is read from the "main" key. Any other key
                // leaves the intent null and nothing opens.
                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(addressObject.getString("main"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (mapIntent != null) {
                startActivity(mapIntent);
            }
        }
    }
}
