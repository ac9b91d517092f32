/*
 * Shows the chosen patron's name and barcode and offers three actions: list checkouts, list holds,
 * or open the online account page. The patron arrives as Gson JSON under the "CHOSENACCOUNT" extra
 * and is kept in chosenPatron. Both list actions turn it back into JSON and start
 * CTManageAccountItemsActivity with a "RequestType" extra that says which list to show. Screen
 * views and button presses are reported to analytics.
 */
package com.pritetor.blounttn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

public class CTAccountItemsChoiceActivity extends CTBaseActivity {

    TextView lblPatronName;
    TextView lblViewRecord;
    CTPatronAccount chosenPatron;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The content view and included layout are set up before super.onCreate, so the
        // account-choice views are already in the hierarchy when CTBaseActivity.onCreate runs.
        setContentView(R.layout.activity_main);
        screenName = "MY ACCOUNT";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountchoice);
        stub.inflate();

        super.onCreate(savedInstanceState);
        gaTracker.setScreenName("MY ACCOUNT");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        lblPatronName = findViewById(R.id.lblPatronName);
        lblViewRecord = findViewById(R.id.lblViewRecord);

        String account = getIntent().getStringExtra("CHOSENACCOUNT");
        Gson gson = new Gson();
        // Both list handlers serialize chosenPatron, so it must be set here before either can run;
        // the extra is expected to hold a CTPatronAccount JSON object.
        chosenPatron = gson.fromJson(account, CTPatronAccount.class);

        lblPatronName.setText(chosenPatron.name + " - " + chosenPatron.barcode);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // FIREBASE
        mFirebaseAnalytics.setCurrentScreen(this, "My Account", "My Account");
    }

    public void onCheckouts(View view)
    {
        // FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Show Checkouts");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);

        Gson gson = new Gson();
        String json  = gson.toJson(chosenPatron);

        intent.putExtra("CHOSENACCOUNT", json);
        // The enum constant goes in as a Serializable extra. CHECKOUTS here and HOLDS in onHolds
        // is the only difference between the two handlers' intents.
        intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
        startActivity(intent);
    }

    public void onHolds(View view)
    {
        // FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Show Holds");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);

        Gson gson = new Gson();
        String json  = gson.toJson(chosenPatron);

        intent.putExtra("CHOSENACCOUNT", json);
        intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
        startActivity(intent);
    }

    public void onViewRecordOnline(View view) {
        // Google Analytics
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Account Items - View Record Online")
                .build());


        // The URL comes from the inherited getWebsiteByKey lookup under "opacAccount" and is
        // handed to whichever app handles ACTION_VIEW for it.
        String url = getWebsiteByKey("opacAccount");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

}
