/*
 * Lists the stored patron accounts and offers add and remove actions. onCreate fetches the list
 * once from accountManager.getAllStoredAccounts() and uses it to back a CTAccountListingAdapter;
 * onResume and removeAccount ask that adapter to redraw. Each remove button carries its row
 * position as a tag. removeAccount uses that tag to find the patron in patronAccounts and removes
 * it through the account manager by barcode.
 */
package com.pritetor.blounttn;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;

import java.util.List;

public class CTAccountListingActivity extends CTBaseActivity {

    ListView listView;
    List<CTPatronAccount> patronAccounts = null;
    Button btnAddAccount;
    CTAccountListingAdapter accountListingAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);
        screenName = "ACCOUNTS";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountlisting);
        stub.inflate();

        super.onCreate(savedInstanceState);

        listView = findViewById(R.id.listView);
        btnAddAccount = findViewById(R.id.btnAddAccount);

        patronAccounts = accountManager.getAllStoredAccounts();
        Log.e("ACCOUNTS", patronAccounts.toString());
        accountListingAdapter = new CTAccountListingAdapter(this, R.layout.cell_account, patronAccounts);
        accountListingAdapter.notifyDataSetChanged();
        listView.setAdapter(accountListingAdapter);
        accountListingAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The adapter wraps the list fetched in onCreate, so this redraws from that list and does
        // not query the account manager again.
        accountListingAdapter.notifyDataSetChanged();

        // FIREBASE
        mFirebaseAnalytics.setCurrentScreen(this, "Account Listing", "Account Listing");
    }

    public void onAddAccount(View view)
    {
        // FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Add Account");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent intent = new Intent(this, AccountSetupActivity.class);
        startActivity(intent);
    }

    public void removeAccount(View view)
    {
        // FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Delete Account");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // The tag is the Integer position that CTAccountListingAdapter.getView set on the row's
        // remove button, so it indexes the same patronAccounts list the adapter shows.
        int index = (int)view.getTag();
        CTPatronAccount patron = patronAccounts.get(index);

        accountManager.removeAccountWithBarcode(patron.barcode);
        accountListingAdapter.notifyDataSetChanged();
    }
}
