/*
 * Detail screen for a catalog search result passed as JSON under the "ITEM" extra. onCreate
 * decodes the item, shows a progress dialog and starts an item-details request through
 * CTCatalogServices. It also opens the result cell expanded, with the request layout pinned to the
 * bottom. The details arrive as HTML in didReceiveItemDetails and are loaded into the WebView;
 * both callbacks dismiss the progress dialog. onTouchItemDetails switches the cell between
 * expanded and collapsed and moves the request layout with it. onRequestItem opens the link of a
 * digital item; otherwise it forwards the item to CTRequestItemActivity when an account exists, or
 * offers account setup.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTCatalogServices.CTCatalogServicesItemDetailsListener;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

/**
 *
 * Shows item details and displays WebView detailed content for a chosen search result.
 */
public class CTItemDetailsActivity extends CTBaseActivity implements CTCatalogServicesItemDetailsListener {
    /**
     * Decoded once in onCreate. recordId drives the details request, isDigital picks the label and
     * the action, and link is opened for digital items.
     */
    CTSearchResult displayItem;                 //Item to be displayed
    CTCatalogServices catalogServices;          //Catalog connector

    WebView webView;                            //WebView that shows detailed content

    TextView lblActionTitle;                    //Title for our action button

    Button btnRequest;                          //Our request button
    LinearLayout layoutRequest;                 //Layout that manages where we place our action button

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "ITEM DETAILS";

        //Inflate our custom layout
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_itemdetails);
        stub.inflate();

        // Called after the stub is inflated so the base setup sees the item-details views.
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("ITEM DETAILS");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        webView = findViewById(R.id.webView);
        lblActionTitle = findViewById(R.id.lblActionTitle);
        layoutRequest = findViewById(R.id.layoutRequest);

        //Unpack our item data
        Bundle bundle = getIntent().getExtras();
        String passedItemString = bundle.getString("ITEM");
        Gson gson = new Gson();
        displayItem = gson.fromJson(passedItemString, CTSearchResult.class);

        // Only digital items change the label; other items keep the text from the layout.
        if(displayItem.isDigital) {
            lblActionTitle.setText("VIEW ONLINE CONTENT");
        }

        catalogServices = new CTCatalogServices(this);
        catalogServices.setAPIVersion(mApiVersion, currentLibrary.code);
        // The listener is registered before retrieveItemDetails, so both callbacks arrive in this
        // activity.
        catalogServices.catalogServicesItemDetailsListener = this;

        // Shown before the request starts and cancelled by whichever callback comes back.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        catalogServices.retrieveItemDetails(displayItem.recordId);

        RelativeLayout cellContentLayout = findViewById(R.id.layoutCellContent);
        ImageView imgArrow = findViewById(R.id.imgArrow);
        imgArrow.setImageResource(R.drawable.arrowup);

        //Expand Search Result cell to full size
        cellContentLayout.setVisibility(View.VISIBLE);

        //Shift our request button to accommodate the larger view
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();
        // Expanded placement: pin to the bottom and clear BELOW by passing 0. These steps mirror
        // the expanded branch of onTouchItemDetails, so the two have to stay in step.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.BELOW, 0);
        layoutRequest.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen( this,  "Item Details",  "Item Details");
    }

    /**
     * Expand or collapse Search Result cell.
     */
    public void onTouchItemDetails(View view) {
        RelativeLayout cellContentLayout = findViewById(R.id.layoutCellContent);
        ImageView imgArrow = findViewById(R.id.imgArrow);

        // The cell's visibility is the only toggle state. GONE means collapsed, so a tap expands
        // it and turns the arrow up.
        if(cellContentLayout.getVisibility() == View.GONE) {
            imgArrow.setImageResource(R.drawable.arrowup);

            cellContentLayout.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.BELOW, 0);
            // Setting the params again makes the layout apply the changed rules.
            layoutRequest.setLayoutParams(params);
        }
        else {
            imgArrow.setImageResource(R.drawable.arrowdown);
            cellContentLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();
            // Collapsed placement: drop the bottom alignment and place the request layout just
            // below the details layout.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.BELOW, R.id.layoutDetails);
            layoutRequest.setLayoutParams(params);
        }
    }

    /**
     * Display request item screen.
     */
    public void onRequestItem(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Request Item");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        if(displayItem.isDigital) {
            Intent viewActionIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(displayItem.link));
            startActivity(viewActionIntent);
        }
        else {
            // Physical items can only be requested with at least one configured account.
            if(accountManager.numberOfAccounts() > 0) {
                Intent intent = new Intent(this, CTRequestItemActivity.class);

                Gson gson = new Gson();
                String passedItemString = gson.toJson(displayItem);

                // Passes the item on, encoded again as JSON under the same key this screen reads.
                intent.putExtra("ITEM", passedItemString);
                startActivity(intent);
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("No Accounts Configured").setMessage("You currently have no accounts configured. Would you like to set one up now?").setCancelable(true).setPositiveButton("Configure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                        Intent intent = new Intent(CTItemDetailsActivity.this, CTAccountSetupActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

                final AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Failure to retrieve item details, dismiss the progress dialog.
     */
    @Override
    public void didFailWithError(String reason, int status) {
        // A failure only dismisses the dialog. The WebView stays empty and no message is shown.
        pDialog.cancel();
    }

    /**
     * Received item details.
     */
    @Override
    public void didReceiveItemDetails(String itemDetails) {
        pDialog.cancel();

        // The HTML is loaded as UTF-8 with an empty base URL and an empty history URL.
        webView.loadDataWithBaseURL("",itemDetails, "text/html", "UTF-8","");
    }
}
