/*
 * Account menu screen that routes to the record view, the digital library card or account setup.
 * The record and card actions depend on how many accounts the account manager holds. With none
 * they show a "No Accounts Configured" dialog, and with exactly one they open the next screen.
 * Account setup has no such check, and presses are reported to analytics.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

public class CTAccountMenuActivity extends CTBaseActivity {
    /** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState) {


        setContentView(R.layout.activity_main);
        screenName = "MY ACCOUNT";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_account);
        stub.inflate();

        super.onCreate(savedInstanceState);
        gaTracker.setScreenName("MY ACCOUNT MENU");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // FIREBASE
        mFirebaseAnalytics.setCurrentScreen(this, "Account Menu", "Account Menu");
    }

    public void onViewRecord(View view)
    {
        // Google Analytics
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Account Menu - View Record")
                .build());

        // No return follows the dialog, but a count of zero also fails the next check, so nothing
        // else runs. With two or more accounts neither branch does anything.
        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
        }

        if (accountManager.numberOfAccounts() == 1) {
            // The single stored account is serialized with Gson and passed as "CHOSENACCOUNT", the
            // extra that CTAccountItemsChoiceActivity decodes in its onCreate.
            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);
            Intent intent = new Intent(this, CTAccountItemsChoiceActivity.class);

            Gson gson = new Gson();
            String json  = gson.toJson(account);

            intent.putExtra("CHOSENACCOUNT", json);
            startActivity(intent);
        }
    }

    /**
     * Overrides the base-class handler to add the account-count checks before opening
     * CTDigitalLibraryCardActivity; the intent carries no account.
     */
    @Override
    public void onDigitalLibraryCard(View view)
    {
        // FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Digital Library Card");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
            return;
        }

        if (accountManager.numberOfAccounts() == 1) {
            Intent intent = new Intent(this, CTDigitalLibraryCardActivity.class);
            startActivity(intent);
        }
    }

    public void onAccountSetup(View view)
    {
        // Google Analytics
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Account Menu - Account Setup")
                .build());

        Intent intent = new Intent(this, CTAccountSetupActivity.class);
        startActivity(intent);
    }

    /**
     * Both gated actions use this dialog. It can be dismissed with the back key or with the Close
     * button, which only cancels it.
     */
    protected void showAccountConfigurationMessage()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Accounts Configured");
        builder.setMessage("You have no accounts configured. You must configure an account before you can access this feature.")
                .setCancelable(true)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
