/*
 * Collects a barcode and password and asks the account manager to validate them. onCreate installs
 * a validation listener on accountManager whose callbacks close the progress dialog and report the
 * result. onValidate starts the check and then shows that progress dialog. Only a successful
 * validation stores the account, through accountManager.addAccount, and pressing Close on its
 * success dialog finishes the activity. An empty barcode is rejected before any request is made.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;

public class CTAccountSetupActivity extends CTBaseActivity {

    EditText txtBarcode;
    EditText txtPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Unlike the other screens, this one sets the dialog layout directly with no ViewStub,
        // still before super.onCreate.
        setContentView(R.layout.dialog_accountsetup);

        super.onCreate(savedInstanceState);
        gaTracker.setScreenName("ACCOUNT SETUP");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        txtBarcode = findViewById(R.id.txtBarcode);
        txtPassword = findViewById(R.id.txtPassword);

        // Asks for whatever lies behind this window to be blurred.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        // Validation
        accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
            @Override
            public void validationFailed(){

                // Cancel any current dialogs
                pDialog.cancel();

                // Message to user
                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Invalid Information");
                builder.setMessage("The information provided is incorrect. Please try again.")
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

            @Override
            public void validationFailed(String errorMessage){
                // This overload logs the manager's own error text and shows it to the user, while
                // the no-argument overload shows a fixed message.
                Log.e("CTAccountSetup", errorMessage);
                // Cancel any current dialogs
                pDialog.cancel();

                // Message to user
                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Invalid Information");
                builder.setMessage(errorMessage)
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

            @Override
            public void onAccountValidated(CTPatronAccount account){
                // Account is valid

                // Cancel any current dialogs
                pDialog.cancel();
                // The account is stored before the user sees the success message.
                accountManager.addAccount(account);

                // Message to user
                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Success");
                builder.setMessage("This account has been authenticated successfully and is now available for use.")
                        .setCancelable(true)
                        .setPositiveButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Only the Close button ends the activity; dismissing the
                                        // dialog any other way leaves the setup form open.
                                        finish();
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();
            }

            // An invalidated account only closes the progress dialog and shows no message.
            @Override
            public void onAccountInvalidated(CTPatronAccount account){
                // Account is invalid
                pDialog.cancel();
            }

            @Override
            public void didFailWithError(String errorMessage, int errorCode){
                // errorMessage and errorCode are not shown; the user gets a general connection
                // message.
                pDialog.cancel();

                // Message to user
                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Error");
                builder.setMessage("There was an error connecting to the system. Please try again later.")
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
        };
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // FIREBASE
        mFirebaseAnalytics.setCurrentScreen(this, "Account Setup", "Account Setup");
    }

    public void onValidate(View view)
    {
        // FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Validate Account");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // An empty barcode stops here with a dialog, before any request is sent or progress dialog
        // appears.
        if(txtBarcode.getText().toString().length() == 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Barcode Provided");
            builder.setMessage("You must provide a barcode.")
                    .setCancelable(true)
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        if(txtPassword.getText().toString().length() == 0 && currentLibrary.requiresPassword) {
            txtPassword.setText("");
        }

        // The request starts before pDialog is built and shown. The listener callbacks cancel the
        // dialog when a result arrives.
        accountManager.validateCredentials(txtBarcode.getText().toString(), txtPassword.getText().toString());

        // Pop up the processing modal
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Checking...");
        pDialog.show();
    }
}
