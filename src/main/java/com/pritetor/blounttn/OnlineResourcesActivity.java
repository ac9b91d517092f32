/*
 * Shows the online resources screen and routes each button press. Most handlers log a Firebase
 * user_interaction event whose name parameter identifies the button, then open a site looked up by
 * key through getWebsiteByKey in the base class's custom tab. onDatabases instead starts
 * DatabaseActivity and passes the tapped view's tag as an optional QUERY extra. onCreate sets
 * activity_main and inflates the resources layout into the stub before calling super.onCreate.
 */
package com.pritetor.blounttn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

//-----------------------------------------------------------------------------
// OnlineResourcesActivity Class
// Handles online resources.
//-----------------------------------------------------------------------------
public class OnlineResourcesActivity extends CTBaseActivity {
    //------------------------------------------------------------------------------
    // onCreate: Called when the activity is first created.
    //------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set and inflated before super.onCreate, so the screen's views already
        // exist when the base class's setup runs.
        this.setContentView(R.layout.activity_main);
        screenName = "ONLINE RESOURCES";

        // The includeLayout stub is replaced by layout_onlineresources; a ViewStub can be inflated
        // only once.
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_onlineresources);
        stub.inflate();

        super.onCreate(savedInstanceState);

        // Records the screen view in Google Analytics under the same name used for screenName.
        gaTracker.setScreenName("ONLINE RESOURCES");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on each resume so every return to this screen is tracked, not only its creation.
        mFirebaseAnalytics.setCurrentScreen(this, "Online Resources", "Online Resources");
    }

    //------------------------------------------------------------------------------
    // onDatabases: Displays DatabaseActivity with an optional query from the view's tag.
    //------------------------------------------------------------------------------
    public void onDatabases(View v) {
        // No analytics event is logged for the databases button.
        Intent i = new Intent(this, DatabaseActivity.class);
        // A tag set on the button in the layout becomes the QUERY extra, so different buttons can
        // open the database screen with different queries; a view without a tag opens it with no
        // query.
        if (v.getTag() != null) { i.putExtra("QUERY", v.getTag().toString()); }
        startActivity(i);
    }

    //------------------------------------------------------------------------------
    // onHistory: displays history browser page
    //------------------------------------------------------------------------------
    public void onHistory(View v) {
        // The name value is the only thing that tells this press apart from other user_interaction
        // events.
        Bundle params = new Bundle();
        params.putString("name", "History");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // The history key is resolved to a URL string that Uri.parse turns into the address opened
        // in the custom tab.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("history")));
    }

    //------------------------------------------------------------------------------
    // onELibrary: displays eLibrary browser page
    //------------------------------------------------------------------------------
    public void onELibrary(View v) {
        Bundle params = new Bundle();
        params.putString("name", "ELibrary");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("eLibrary")));
    }

    //------------------------------------------------------------------------------
    // onJobResources: displays jobResources browser page
    //------------------------------------------------------------------------------
    public void onJobResources(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Job Resources");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("jobResources")));
    }

    //------------------------------------------------------------------------------
    // onContinuingEducation: displays continuingEducation browser page
    //------------------------------------------------------------------------------
    public void onContinuingEducation(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Continuing Education");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("continuingEducation")));
    }

    //------------------------------------------------------------------------------
    // onSpecialServices: displays specialServices browser page
    //------------------------------------------------------------------------------
    public void onSpecialServices(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Special Services");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("specialServices")));
    }

    //------------------------------------------------------------------------------
    // onTeenResources: displays teenResources browser page
    //------------------------------------------------------------------------------
    public void onTeenResources(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Teen Resources");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("teenResources")));
    }

    //------------------------------------------------------------------------------
    // onChildrenResources: displays childrensResources browser page
    //------------------------------------------------------------------------------
    public void onChildrenResources(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Children Resources");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // The site key is childrensResources, spelled differently from the handler name.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("childrensResources")));
    }

    //------------------------------------------------------------------------------
    // onAllAboutBusiness: displays aboutBusiness browser page
    //------------------------------------------------------------------------------
    public void onAllAboutBusiness(View v) {
        Bundle params = new Bundle();
        params.putString("name", "All About Business");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // The button is All About Business, but its site key is aboutBusiness.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("aboutBusiness")));
    }
}
