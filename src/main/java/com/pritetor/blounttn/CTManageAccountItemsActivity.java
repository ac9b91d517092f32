/*
 * Shows one patron's checkouts or holds in a list, lets the user toggle rows into a selection, and
 * sends renew or cancel actions for the selected rows. onCreate reads the request type and the
 * patron (as Gson JSON) from the intent, picks a row layout and backing list, registers this
 * activity as the account manager's items listener and starts a fetch behind a progress dialog.
 * The didReceive callbacks refill the backing list in place and rebind the adapter. After a
 * successful action, itemActionSuccessful clears the selection and fetches the same list again.
 * selectedPositions holds row indexes into whichever list backs the adapter, so they stay
 * meaningful only while that list is unchanged.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTBillItem;
import com.pritetor.ctaccountsmanager.CTCheckoutItem;
import com.pritetor.ctaccountsmanager.CTHoldItem;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CTManageAccountItemsActivity extends CTBaseActivity implements CTAccountManager.CTAccountItemsListener {

    /**
     * Decides the row layout, backing list, fetch call and action menu used by the screen; it
     * arrives serialized in the "RequestType" extra.
     */
    public enum ManageAccountType { CHECKOUTS, HOLDS }

    ManageAccountType requestType;
    ListView listView;
    CTAccountItemsAdapter itemsAdapter;
    Button btnManage;
    TextView lblFines;

    /**
     * Typed as Object so one adapter type can show either kind of item. The adapter keeps a
     * reference to the list it was built with, so callbacks must change these lists in place with
     * clear and addAll rather than assigning new lists.
     */
    List<Object> patronCheckouts;
    List<Object> patronHolds;
    List<Object> patronBills;

    CTPatronAccount chosenPatron;

    /**
     * Row positions in the order they were selected; that order becomes the order of record ids
     * sent in an action.
     */
    ArrayList<Integer> selectedPositions = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Any value other than CHECKOUTS is set up as holds below.
        requestType = (ManageAccountType)getIntent().getSerializableExtra("RequestType");
        chosenPatron = new Gson().fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);
        patronCheckouts = new ArrayList<>();
        patronHolds = new ArrayList<>();
        selectedPositions = new ArrayList<>();

        if (requestType == ManageAccountType.CHECKOUTS) {
            screenName = "CHECKOUTS";
            // The adapter is built over the still empty list; didReceiveCheckouts or
            // didReceiveHolds fills it later.
            itemsAdapter = new CTAccountItemsAdapter(CTManageAccountItemsActivity.this, R.layout.cell_checkout, patronCheckouts);
        }
        else {
            screenName = "RESERVES";
            itemsAdapter = new CTAccountItemsAdapter(CTManageAccountItemsActivity.this, R.layout.cell_hold, patronHolds);
        }

        // As in the other screens, the content layout is set and the stub inflated before
        // super.onCreate runs.
        setContentView(R.layout.activity_main);
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_manageaccountitems);
        stub.inflate();

        super.onCreate(savedInstanceState);
        gaTracker.setScreenName("MANAGE ACCOUNTS");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        listView = findViewById(R.id.listView);
        btnManage = findViewById(R.id.btnManage);
        lblFines = findViewById(R.id.lblFines);

        // pDialog is replaced for each request, and every callback cancels whichever dialog is
        // current.
        pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        // The listener is registered before the fetch starts so the result comes back to this
        // activity.
        accountManager.accountItemsListener = this;

        if(requestType == ManageAccountType.CHECKOUTS) {
            accountManager.getCheckouts(chosenPatron);
        }
        else {
            accountManager.getHolds(chosenPatron);

        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
            {
                LinearLayout mainLayout = view.findViewById(R.id.mainLayout);
                // A tap toggles the row. The cast to Integer makes remove match the value rather
                // than an index: with selection [5, 2], tapping row 2 leaves [5], while remove(2)
                // with an int would try index 2 and throw.
                if(selectedPositions.contains(position)) {
                    selectedPositions.remove((Integer)position);
                    // On deselect, the row gets its status tint back: overdue checkouts and ready
                    // holds have their own colour and other rows use the default. Any exception,
                    // such as a failed cast or a position beyond the list, falls back to the
                    // default colour.
                    try {
                        if (requestType == ManageAccountType.CHECKOUTS) {
                            CTCheckoutItem checkoutItem = (CTCheckoutItem) patronCheckouts.get(position);
                            if (checkoutItem.isOverdue) {
                                mainLayout.setBackgroundColor(Color.parseColor("#FFB2B2"));
                            } else {
                                mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                        } else if (requestType == ManageAccountType.HOLDS) {
                            CTHoldItem holdItem = (CTHoldItem) patronHolds.get(position);
                            if (holdItem.isReady) {
                                mainLayout.setBackgroundColor(Color.parseColor("#c6ffa1"));
                            } else {
                                mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                        } else {
                            mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                    } catch (Exception ce) {
                        mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }
                else {
                    // On select, the position is recorded and the row gets the selection
                    // background.
                    selectedPositions.add(position);
                    mainLayout.setBackgroundColor( Color.parseColor("#CCCCCC") );
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Manage Accounts", "Manage Accounts");
    }

    /**
     * Handler for the manage button. It uses the current selection to build one batch action and
     * does nothing further once a dialog is shown.
     */
    public void onManageSelectedItems(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Manage Selected Item");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // With nothing selected, the user is told to select items and no request is sent.
        if(selectedPositions.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Items Selected")
                    .setMessage("You must select items from the list first.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        // For checkouts the only action is Renew. It maps each selected position to its item's
        // recordId and sends them all in one renew call.
        if(requestType == ManageAccountType.CHECKOUTS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Manage Items")
                    .setCancelable(true)
                    .setPositiveButton("Renew", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                            pDialog.setMessage("Renewing...");
                            pDialog.show();

                            ArrayList<String> itemRecordIds = new ArrayList<String>();
                            // Each position indexes patronCheckouts, so the selection must refer
                            // to the list currently shown.
                            for (int row : selectedPositions) {
                                CTCheckoutItem checkoutItem = (CTCheckoutItem) patronCheckouts.get(row);
                                itemRecordIds.add(checkoutItem.recordId);
                            }

                            accountManager.manageItems(itemRecordIds, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionRenew);
                        }
                    })
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else if(requestType == ManageAccountType.HOLDS) {
            // The menu index passed as which follows the order of listItems, so entries added here
            // must line up with the switch cases below: 0 cancel, 1 freeze, 2 unfreeze.
            ArrayList<CharSequence> listItems = new ArrayList<>();
            listItems.add("Cancel Holds");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Manage Items")
                    .setCancelable(true)
                    .setItems(listItems.toArray(new CharSequence[listItems.size()]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The id list is built fresh on each menu click from the current
                            // selection.
                            ArrayList<String> itemRecordIds = new ArrayList<String>();
                            switch (which) {
                                case 0:
                                    pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                                    pDialog.setMessage("Cancelling...");
                                    pDialog.show();
                                    for (int row : selectedPositions) {
                                        CTHoldItem holdItem = (CTHoldItem) patronHolds.get(row);
                                        itemRecordIds.add(holdItem.recordId);
                                    }

                                    accountManager.manageItems(itemRecordIds, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionCancel);
                                    break;
                                case 1:
                                    pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                                    pDialog.setMessage("Suspending...");
                                    pDialog.show();
                                    for (int row : selectedPositions) {
                                        CTHoldItem holdItem = (CTHoldItem) patronHolds.get(row);
                                        itemRecordIds.add(holdItem.recordId);
                                    }

                                    accountManager.manageItems(itemRecordIds, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionFreeze);
                                    break;
                                case 2:
                                    pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                                    pDialog.setMessage("Unsuspending...");
                                    pDialog.show();
                                    for (int row : selectedPositions) {
                                        CTHoldItem holdItem = (CTHoldItem) patronHolds.get(row);
                                        itemRecordIds.add(holdItem.recordId);
                                    }

                                    accountManager.manageItems(itemRecordIds, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionUnfreeze);
                                    break;
                            }

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void didFailWithError(String errorMessage, int statusCode) {
        // The same fixed message is shown for any failure; errorMessage and statusCode are not
        // displayed.
        pDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving account details. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void didReceiveCheckouts(List<CTCheckoutItem> checkouts, CTPatronAccount patron) {
        pDialog.cancel();

        // The list is refilled in place because the adapter holds this list object. Binding the
        // adapter here attaches it to the ListView when the first result arrives.
        patronCheckouts.clear();
        patronCheckouts.addAll(checkouts);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();
        // Fines are shown with two decimals; for example, 3.5 becomes "Fines: $3.50".
        lblFines.setText("Fines: $" + String.format("%.2f", patron.totalFines));
        lblFines.setVisibility(View.VISIBLE);
        // The manage button is made visible only when there is at least one checkout to act on.
        if(patronCheckouts.size() > 0) {
            btnManage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void didReceiveHolds(List<CTHoldItem> holds, CTPatronAccount patron) {
        pDialog.cancel();

        patronHolds.clear();
        patronHolds.addAll(holds);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();
        // On the holds screen the fines label is reused for a fixed notice.
        lblFines.setText("Limit of 3 Reserves.");
        lblFines.setVisibility(View.VISIBLE);
        if(patronHolds.size() > 0) {
            btnManage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void didReceiveBills(List<CTBillItem> bills, CTPatronAccount patron) {
        pDialog.cancel();

        patronBills.clear();
        patronBills.addAll(bills);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();
    }

    @Override
    public void didReceiveReadingHistory(List<CTCheckoutItem> history, CTPatronAccount patron) {
        pDialog.cancel();

        // Reading history reuses patronCheckouts and hides the manage button with INVISIBLE, which
        // keeps its space in the layout. An empty history shows the opt-in notice.
        patronCheckouts.clear();
        patronCheckouts.addAll(history);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();

        btnManage.setVisibility(View.INVISIBLE);
        if(patronCheckouts. size() == 0) {
            showReadingHistoryDialog();
        }
    }

    @Override
    public void itemActionSuccessful(boolean didSucceed, String message, CTAccountManager.AccountItemAction action) {
        // The server message is shown whatever the outcome. Only after success, and only once the
        // user closes the dialog, is the same list fetched again; after a failure the selection is
        // kept.
        pDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Manage Account")
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        if(didSucceed) {
                            // The selection is cleared before the reload because its positions
                            // refer to the old list contents.
                            selectedPositions.clear();
                            pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                            pDialog.setMessage("Loading...");
                            pDialog.show();
                            if(requestType == ManageAccountType.CHECKOUTS) {
                                accountManager.getCheckouts(chosenPatron);
                            }
                            else {
                                accountManager.getHolds(chosenPatron);
                            }
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows an informational notice with a single button that only dismisses it.
     */
    private void showReadingHistoryDialog() {
        new AlertDialog.Builder(this)
          .setMessage(
            "Reading History is disabled by default. To opt in, log into your" +
            " Library account on our website and enable it."
          )
          .setNegativeButton(
            "Okay",
            (di, i) -> di.dismiss()
          )
          .show();
    }

}
