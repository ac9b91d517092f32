/*
 * Shows the library departments screen: onCreate inflates the department layout into the main
 * layout's stub before calling the base onCreate and records an analytics screen view, and
 * onResume reports the screen to Firebase Analytics.
 */
package com.pritetor.blounttn;

import android.os.Bundle;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class LibraryDepartmentsActivity extends CTBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "LIBRARY DEPARTMENTS";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_department);
        stub.inflate();
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("LIBRARY DEPARTMENTS");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Library Departments", "Library Departments");
    }
}
