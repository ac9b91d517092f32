/*
 * Home menu screen. onCreate requests storage and camera permissions when any is missing, then
 * inflates the home layout into the main layout's stub before the base onCreate. Most button
 * handlers log an analytics event; each one either starts an activity or opens a website looked up
 * with getWebsiteByKey through customTabsIntent. onTennesseeReads prefers launching a separately
 * installed app and falls back to the web page.
 */
package com.pritetor.blounttn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.HitBuilders;

public class HomeActivity extends CTBaseActivity {


/**
 * Both permissions are requested together with request code 1.
 */
String[] PERMISSIONS = {
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.CAMERA,
};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestPermissions is asynchronous, so the setup below runs without waiting for the
        // user's answer.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
        setContentView(R.layout.activity_main);
        screenName = "WELCOME";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_home);
        stub.inflate();
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("WELCOME");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        // Unlike the other screens here, no Firebase current screen is set.
        super.onResume();
    }

    @Override
    public void onAccount(View v) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Home Menu - Account").build());
        Intent intent = new Intent(this, AccountMenuActivity.class);
        startActivity(intent);
    }

    public void onLibraryInformation(View v) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Home Menu - Library Information").build());
        Intent i = new Intent(this, LibraryInformationActivity.class);
        startActivity(i);
    }

    public void onEvents(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Events");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // The calendar opens as a website found under the "libraryCalendar" key rather than as an
        // activity.
        customTabsIntent.launchUrl(HomeActivity.this, Uri.parse(getWebsiteByKey("libraryCalendar")));
    }

    public void onSearchCatalog(View v) {
        Intent i = new Intent(this, SearchCatalogActivity.class);
        startActivity(i);
    }

    public void onServices(View v) {
        Intent i = new Intent(this, ServicesInformationActivity.class);
        startActivity(i);
    }

    public void onDigitalDownloads(View v) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Home Menu - Digital Downloads").build());
        Intent i = new Intent(this, DigitalDownloadsActivity.class);
        startActivity(i);
    }

    public void onOnlineResources(View v) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Home Menu - Online Resources").build());
        Intent i = new Intent(this, OnlineResourcesActivity.class);
        startActivity(i);
    }


    /**
     * Returns false at the first permission not granted and true otherwise, including when context
     * or permissions is null or the list is empty. Example: storage granted and camera denied
     * gives false, so onCreate requests both.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission: permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void onBookRoom(View v) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Book a Room").build());
        customTabsIntent.launchUrl(HomeActivity.this, Uri.parse(getWebsiteByKey("bookARoom")));
    }

    public void onTennesseeReads(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Tennessee Reads");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        boolean isAppInstalled;
        PackageManager packageManager = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is what this check relies on.
            packageManager.getPackageInfo("com.overdrive.mobile.android.libby", PackageManager.GET_ACTIVITIES);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isAppInstalled = false;
        }
        if(isAppInstalled) {
            Intent launchIntent = getPackageManager()
                    .getLaunchIntentForPackage("com.overdrive.mobile.android.libby");
            startActivity(launchIntent);
        } else {
            customTabsIntent.launchUrl(HomeActivity.this, Uri.parse(getWebsiteByKey("tennesseeReads")));
        }

    }

    public void onNewItems(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "New Items");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent intent = new Intent(this, NewItemsActivity.class);
        // The search term "a" and the material "New" reach NewItemsActivity as intent extras.
        intent.putExtra("searchterm", "a");
        intent.putExtra("MATERIAL", "New");
        startActivity(intent);
    }

}
