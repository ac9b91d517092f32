/*
 * Serves as the account menu screen, where most button handlers log a Firebase "user_interaction"
 * event and then open a web page or another activity. The handlers that act on one patron account
 * first ask accountManager how many accounts are stored. With none they call
 * showAccountConfigurationMessage, with one they pass that account straight on, and with several
 * they show a picker dialog first. The chosen CTPatronAccount goes to the next activity as a Gson
 * JSON string under the "CHOSENACCOUNT" extra, so every receiving screen must parse that same
 * shape. A Google Analytics screen view is sent once per onCreate, while Firebase's current screen
 * is set on each onResume.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.List;

/**
 * Relies on the base class for accountManager, customTabsIntent, gaTracker, mFirebaseAnalytics and
 * screenName, none of which are declared here.
 */
public class AccountMenuActivity extends CTAccountMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The account layout is placed into the includeLayout stub of the shared activity_main
        // frame; inflate replaces the stub in the hierarchy, so it can run only once per content
        // view.
        setContentView(R.layout.activity_main);

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_account);
        stub.inflate();

        // super.onCreate runs only after the content view is set and the stub inflated, so the
        // inflated account layout already exists when the base setup runs.
        super.onCreate(savedInstanceState);

        screenName = "MY ACCOUNT";

        // The Google Analytics hit is sent once per creation, not each time the user returns to
        // this screen.
        gaTracker.setScreenName("MY ACCOUNT");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());


    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Account Menu", "Account Menu");

    }

    /**
     * Logs the tap, then opens the interlibrary loan page in a Custom Tab instead of a separate
     * browser app.
     */
    public void onInterlibraryLoan(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("name", "Show ILL");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse("https://www.county.example/678/Interlibrary-Loan"));
    }

    /**
     * Opens AccountSetupActivity, where entered credentials are validated and, on success, added
     * to the account manager.
     */
    @Override
    public void onAccountSetup(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("name", "Account Setup");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent i = new Intent(this, AccountSetupActivity.class);

        startActivity(i);

    }

    /**
     * Opens the account listing without logging an analytics event, unlike most handlers here.
     */
    public void onAddAdditionalAccount(View v) {
        startActivity(new Intent(this, CTAccountListingActivity.class));

    }

    /**
     * Picks a patron account for the digital library card by the stored count: 0 shows the
     * configuration message, 1 opens the card directly, 2 or more show a picker first.
     */
    @Override
    public void onDigitalLibraryCard(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("name", "Digital Library Card");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // No return follows the message, but with a count of 0 neither branch below matches, so
        // nothing else runs.
        if (accountManager.numberOfAccounts() == 0)
            showAccountConfigurationMessage();

        if (accountManager.numberOfAccounts() == 1) {
            CTPatronAccount acct = accountManager.getAllStoredAccounts().get(0);

            Intent i = new Intent(this, DigitalLibraryCardActivity.class);
            // The receiving activity must read "CHOSENACCOUNT" back as JSON in the shape Gson
            // produces for CTPatronAccount.
            i.putExtra("CHOSENACCOUNT", new Gson().toJson(acct));
            startActivity(i);
        } else if (accountManager.numberOfAccounts() > 1) {

            final List<CTPatronAccount> accounts = accountManager.getAllStoredAccounts();

            // Picker labels are the account names in list order, so row i stands for
            // accounts.get(i); with three accounts, tapping the third row gives which = 2.
            final CharSequence[] cs = new CharSequence[accounts.size()];

            for (int i = 0; i < accounts.size(); i++) {
                CTPatronAccount acct = accounts.get(i);
                cs[i] = acct.name;

            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Pick an account");

            alert.setItems(cs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // which is the tapped row's index in cs, and it is looked up in the stored
                    // list by position.
                    CTPatronAccount acct = accountManager.getAllStoredAccounts().get(which);

                    // getApplicationContext is used because this inside the listener refers to the
                    // anonymous class, not the activity.
                    Intent i = new Intent(getApplicationContext(), DigitalLibraryCardActivity.class);
                    i.putExtra("CHOSENACCOUNT", new Gson().toJson(acct));
                    startActivity(i);
                }
            });
            alert.show();
        }
    }

    /**
     * Needs no account, so there is no account-count check before opening the card form.
     */
    public void onMobileCardForm(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("name", "Mobile Card Form");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent i = new Intent(this, CardFormActivity.class);
        startActivity(i);

    }


    /**
     * Uses the same 0/1/many account selection as onDigitalLibraryCard, but sends the chosen
     * account to CTAccountItemsChoiceActivity.
     */
    @Override
    public void onViewRecord(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "View My Record");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        if (accountManager.numberOfAccounts() == 0)
            showAccountConfigurationMessage();

        if (accountManager.numberOfAccounts() == 1) {
            CTPatronAccount acct = accountManager.getAllStoredAccounts().get(0);

            Intent i = new Intent(this, CTAccountItemsChoiceActivity.class);
            i.putExtra("CHOSENACCOUNT", new Gson().toJson(acct));
            startActivity(i);
        } else if (accountManager.numberOfAccounts() > 1) {

            final List<CTPatronAccount> accounts = accountManager.getAllStoredAccounts();

            final CharSequence[] cs = new CharSequence[accounts.size()];

            for (int i = 0; i < accounts.size(); i++) {
                CTPatronAccount acct = accounts.get(i);
                cs[i] = acct.name;

            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Pick an account");

            alert.setItems(cs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    CTPatronAccount acct = accountManager.getAllStoredAccounts().get(which);

                    Intent i = new Intent(getApplicationContext(), CTAccountItemsChoiceActivity.class);
                    i.putExtra("CHOSENACCOUNT", new Gson().toJson(acct));
                    startActivity(i);
                }
            });
            alert.show();
        }

    }

    /**
     * Unlike the two account handlers above, this one returns right after the configuration
     * message when no account is stored.
     */
    public void onCheckouts(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Show Checkouts");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
            return;
        }

        if (accountManager.numberOfAccounts() == 1) {

            Intent i = new Intent(this, CTManageAccountItemsActivity.class);
            CTPatronAccount acct = accountManager.getAllStoredAccounts().get(0);

            Log.d("MainAccount", acct.toString());

            i.putExtra("CHOSENACCOUNT", new Gson().toJson(acct));
            // RequestType tells the shared CTManageAccountItemsActivity which list to show;
            // onHolds differs only in passing HOLDS and its analytics name.
            i.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
            startActivity(i);
        } else if (accountManager.numberOfAccounts() > 1) {

            final List<CTPatronAccount> accounts = accountManager.getAllStoredAccounts();

            final CharSequence[] cs = new CharSequence[accounts.size()];

            for (int i = 0; i < accounts.size(); i++) {
                CTPatronAccount acct = accounts.get(i);
                cs[i] = acct.name;

            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Pick an account");

            alert.setItems(cs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent i = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class);
                    CTPatronAccount acct = accountManager.getAllStoredAccounts().get(which);

                    Log.d("MainAccount", acct.toString());

                    i.putExtra("CHOSENACCOUNT", new Gson().toJson(acct));
                    i.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
                    startActivity(i);
                }
            });
            alert.show();
        }
    }

    /**
     * Mirrors onCheckouts, but sends the HOLDS request type and logs the name "Show Holds".
     */
    public void onHolds(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Show Holds");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
            return;
        }

        if (accountManager.numberOfAccounts() == 1) {

            Intent i = new Intent(this, CTManageAccountItemsActivity.class);
            CTPatronAccount acct = accountManager.getAllStoredAccounts().get(0);

            Log.d("MainAccount", acct.toString());

            i.putExtra("CHOSENACCOUNT", new Gson().toJson(acct));
            i.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
            startActivity(i);
        } else if (accountManager.numberOfAccounts() > 1) {

            final List<CTPatronAccount> accounts = accountManager.getAllStoredAccounts();

            final CharSequence[] cs = new CharSequence[accounts.size()];

            for (int i = 0; i < accounts.size(); i++) {
                CTPatronAccount acct = accounts.get(i);
                cs[i] = acct.name;

            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Pick an account");

            alert.setItems(cs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent i = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class);
                    CTPatronAccount acct = accountManager.getAllStoredAccounts().get(which);

                    Log.d("MainAccount", acct.toString());

                    i.putExtra("CHOSENACCOUNT", new Gson().toJson(acct));
                    i.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
                    startActivity(i);
                }
            });
            alert.show();
        }
    }

    /**
     * Reopens the beacon opt-in screen; once BEACON_OPTIN is true, that screen's buttons call
     * finish rather than starting HomeActivity.
     */
    public void onBeaconSettings(View v) {
        startActivity(new Intent(this, BeaconOptinActivity.class));
    }


}
