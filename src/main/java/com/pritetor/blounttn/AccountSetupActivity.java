/*
 * Extends the account setup screen by attaching a validation listener to the shared
 * accountManager, so the result of a credential check decides what the user sees. Every callback
 * first cancels pDialog, the base class's progress dialog. On success the account is stored and a
 * success alert closes the screen; on failure an error alert leaves the form open for another try.
 * The listener is assigned after super.onCreate returns, so it is not in place during the base
 * setup.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;

public class AccountSetupActivity extends CTAccountSetupActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenName = "ACCOUNT SETUP";

        gaTracker.setScreenName("ACCOUNT SETUP");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Assigning the field replaces whatever listener accountManager held before; only one
        // listener is kept here at a time.
        accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
            @Override
            public void onAccountValidated(CTPatronAccount account) {

                pDialog.cancel();
                // Only an account reported as validated is passed to addAccount; the failure
                // callbacks store nothing.
                accountManager.addAccount(account);

                AlertDialog.Builder alert = new AlertDialog.Builder(AccountSetupActivity.this);
                alert.setTitle("Success")
                        .setMessage("This account has been authenticated successfully and is now available for use.")
                        .setCancelable(true)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Closing the success alert also finishes the activity, returning
                                // to whatever screen opened setup.
                                finish();


                            }
                        });

                alert.create().show();

            }

            // An invalidated account only dismisses the progress dialog: no alert is shown and
            // nothing is stored.
            @Override
            public void onAccountInvalidated(CTPatronAccount account) {
                pDialog.cancel();

            }

            // The no-argument failure shows a fixed message; the overload below logs the reason
            // and shows it as the alert text instead.
            @Override
            public void validationFailed() {
                pDialog.cancel();

                AlertDialog.Builder alert = new AlertDialog.Builder(AccountSetupActivity.this);
                alert.setTitle("Invalid Information")
                        .setMessage("The information provided is incorrect. Please try again.")
                        .setCancelable(true)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                alert.create().show();
            }

            @Override
            public void validationFailed(String reason) {
                Log.e("CTAccountSetup", reason);
                pDialog.cancel();

                AlertDialog.Builder alert = new AlertDialog.Builder(AccountSetupActivity.this);
                alert.setTitle("Invalid Information")
                        .setMessage(reason)
                        .setCancelable(true)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                alert.create().show();
            }

            // Connection errors ignore description and statusCode and show the same fixed message
            // for any status code.
            @Override
            public void didFailWithError(String description, int statusCode) {

                pDialog.cancel();

                AlertDialog.Builder alert = new AlertDialog.Builder(AccountSetupActivity.this);
                alert.setTitle("Error")
                        .setMessage("There was an error connecting to the system. Please try again later.")
                        .setCancelable(true)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                alert.create().show();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Account Setup", "Account Setup");
    }
}
