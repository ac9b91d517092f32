/*
 * Base activity that the app's screens extend. onCreate loads library.json and
 * androidinterface.json and picks the first configured library. It hands that library's API
 * version and code to the shared account manager, binds a Chrome Custom Tabs service, and then
 * styles the banner and bars from the interface config. Subclasses set their content view and
 * screenName before calling super.onCreate, because the view lookups and layoutUI run inside it.
 * Shared button handlers open maps, the dialer, email, SMS, the home website, the home and account
 * screens and the digital card. ISBN lookups start from a scan or a typed number, show pDialog,
 * and end in the CTCatalogServices callbacks here, which dismiss it.
 */
package com.pritetor.blounttn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.ctutilities.CTConfigurationManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ISBN lookup listener for CTCatalogServices, so every subclass receives lookup
 * results through the three callbacks near the end of this class.
 */
public class CTBaseActivity extends Activity implements CTCatalogServices.CTCatalogServicesISBNLookupListener{
    //Helpful variables.
    CTAccountManager accountManager;
    /**
     * Title shown in lblTopTitle; layoutUI reads it during onCreate, so a subclass must assign it
     * before calling super.onCreate.
     */
    protected String screenName;
    protected Tracker gaTracker;
    protected FirebaseAnalytics mFirebaseAnalytics;
    CTConfigurationManager configurationManager;
    /**
     * Parsed contents of androidinterface.json (configInterface) and library.json
     * (configLibraryInformation), loaded once in onCreate.
     */
    JSONObject configInterface, configLibraryInformation;

    /**
     * Progress dialog shared between the code that starts an ISBN lookup and the callbacks that
     * dismiss it; each new lookup replaces it.
     */
    protected ProgressDialog pDialog;

    /**
     * API version from library.json, passed with the library code to both the account manager and
     * each CTCatalogServices instance.
     */
    protected String mApiVersion;
    /**
     * The first entry of the libraries array in library.json; the contact, website and address
     * handlers all read from it.
     */
    protected CTLibrary currentLibrary;

    //Core UI Interface pieces (Large Banner, Navigation etc. etc.).
    protected LinearLayout topNavBar, bottomToolbar;
    protected TextView lblTopTitle;
    protected ImageView imgBanner;

    //Deals with Custom Tabs.


    protected static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    protected CustomTabsClient mClient;
    protected CustomTabsSession mCustomTabsSession;
    protected CustomTabsIntent customTabsIntent;
    /**
     * The connection bound in onCreate and unbound in onDestroy fills mClient and
     * mCustomTabsSession once the browser service connects; customTabsIntent is what onHomeWebsite
     * launches.
     */
    protected CustomTabsServiceConnection mCustomTabsServiceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Start up the Configuration Manager.
        configurationManager = new CTConfigurationManager(this);
        // Both config files are read first, since the library lookup below and layoutUI depend on
        // them.
        configLibraryInformation = configurationManager.JSONConfigurationFileAsObject("library.json");
        configInterface = configurationManager.JSONConfigurationFileAsObject("androidinterface.json");

        //Start Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        //Grab the current library from this instance of the library.json file.
        try {
            mApiVersion = configLibraryInformation.getString("apiVersion");
            JSONArray libraryArray = configLibraryInformation.getJSONArray("libraries");
            // Only index 0 is used; with a libraries array of three entries, the second and third
            // are ignored.
            currentLibrary = new CTLibrary(libraryArray.getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Start the account manager singleton.
        accountManager = CTAccountManager.sharedInstance(this);
        // Configures the shared account manager with this library, so account calls from any
        // screen target the same library and API version.
        accountManager.setAPIVersion(mApiVersion, currentLibrary.code);

        // These views come from the layout the subclass set before calling super.onCreate;
        // layoutUI styles them.
        imgBanner = findViewById(R.id.imgBanner);
        topNavBar = findViewById(R.id.topNavBar);
        bottomToolbar = findViewById(R.id.bottomToolbar);
        lblTopTitle = findViewById(R.id.lblTopTitle);

        //Allows data connections in the UI Thread (Synch UI Thread Data things that are usually asynch).
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // permitAll lifts every StrictMode thread restriction on the main thread, so network and
        // disk calls made there trigger no StrictMode penalty.
        StrictMode.setThreadPolicy(policy);

        //Setup Google Analytics
        CTApplication application = (CTApplication) getApplication();
        // Google Analytics tracker held by CTApplication; the button handlers send their events
        // through it.
        gaTracker = application.getTracker();

        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                //When we connect, initialize the client and warmup.
                mClient = customTabsClient;
                // warmup asks the browser to start its process ahead of time, and newSession opens
                // a session with no callback.
                mClient.warmup(0L);

                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only the client is cleared; mCustomTabsSession keeps its last value.
                mClient = null;
            }
        };

        // Binding is asynchronous: the connection callbacks above run later, after onCreate has
        // moved on.
        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);

        // The builder receives mCustomTabsSession as it stands at this point; the toolbar takes
        // the app's primary color and the page title is shown.
        customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setShowTitle(true)
                .build();

        // Runs last, once the config files, views and screenName are all in place.
        this.layoutUI();
    }

    @Override
    protected void onResume() {
        //This is called whenever the user returns to this activity.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindCustomTabsService call in onCreate.
        unbindService(mCustomTabsServiceConnection);
        super.onDestroy();
    }

    @Override
    protected void onStop(){
        //Clear the validation listener.
        accountManager.validationListener = null;
        super.onStop();
    }

    protected void layoutUI() {
        //This will change things like Banner etc. etc. etc.

        //Set Up Banner.
        try {
            // Each styling step has its own try block, so a missing key in one section still
            // leaves the others applied.
            JSONObject tabletImages = configInterface.getJSONObject("images").getJSONObject("tablet");
            Log.d("BannerFile", tabletImages.getString("bannerImage").replace(".png",""));
            // The .png suffix is stripped because drawable identifiers have no extension: a
            // bannerImage of banner.png is looked up as the drawable named banner. getIdentifier
            // returns 0 when no such drawable exists.
            imgBanner.setImageResource(getResources().getIdentifier(tabletImages.getString("bannerImage").replace(".png",""), "drawable", getPackageName()));
            imgBanner.setAdjustViewBounds(true);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Banner", "Unable to load banner" + e.toString());
        }

        //Set up Top Nav Bar.
        JSONObject topBarObj;

        try {
            topBarObj = configInterface.getJSONObject("barColors");
            // Both bars get the same color. Color.rgb takes red, green and blue each from 0 to
            // 255, so {red:0, green:64, blue:128} gives the same blue on the top and bottom bars.
            topNavBar.setBackgroundColor(Color.rgb(topBarObj.getInt("red"), topBarObj.getInt("green"), topBarObj.getInt("blue")));
            bottomToolbar.setBackgroundColor(Color.rgb(topBarObj.getInt("red"), topBarObj.getInt("green"), topBarObj.getInt("blue")));
        } catch (Exception e) {
            e.printStackTrace();
        }


        JSONObject barFontObj;
        try {
            barFontObj = configInterface.getJSONObject("barFont");
            // The title text is set inside this try, after getJSONObject, so a missing barFont
            // entry also leaves the title unset.
            lblTopTitle.setText(screenName);
            lblTopTitle.setTextColor(Color.rgb(barFontObj.getInt("red"), barFontObj.getInt("green"), barFontObj.getInt("blue")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns the entry for key in customWebsites, or currentLibrary.website when the key is
     * absent. With customWebsites of {catalog: X}, key catalog gives X and key events gives the
     * main website.
     */
    protected String getWebsiteByKey(String key) {
        //Looks up if they have a custom website mapped for this key first.
        String returnString = currentLibrary.website;
        try {
            returnString = currentLibrary.customWebsites.getString(key);
        } catch (JSONException e) {
            Log.e("getWebsiteByKey", "Website Not Found: " + key);
        }
        return returnString;
    }

    //Returns all keys as strings for the JSONObject passed in.
    public ArrayList<String> returnStringKeys(JSONObject jsonObject) {
        // The list follows the JSONObject key iteration order, and the dialogs built from it rely
        // on this to map a clicked index back to its key through the same list.
        ArrayList<String> returnArray = new ArrayList<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Each key is logged at error level as it is collected.
            Log.e("key", key);
            returnArray.add(key);
        }

        return returnArray;
    }

    //Shows Directions to the library.
    public void displayDirections() {
        final JSONObject addresses = currentLibrary.addresses;
        Intent navigationIntent = null;
        // With several addresses the user picks one. A single address must be stored under the key
        // "main", else nothing opens. With no addresses, nothing happens.
        if (addresses.length() > 1) {
            //Select Address Dialog.
            final ArrayList<String> stringKeys = returnStringKeys(addresses);
            CharSequence[] chars = stringKeys.toArray(new CharSequence[stringKeys.size()]);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("Select Address");
            dialogBuilder.setItems(chars, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes chars, which was built from stringKeys, so it picks the
                    // address key the user tapped.
                    String selectedAddressKey = stringKeys.get(which);
                    Intent navigationIntent = null;
                    try {
                        // The address text is URI-encoded and sent as the daddr destination of a
                        // maps link, which ACTION_VIEW hands to an app that can open it.
                        navigationIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(addresses.getString(selectedAddressKey))));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(navigationIntent);

                }
            });

            dialogBuilder.show();
        } else if (addresses.length() == 1) {
            try {
                navigationIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(addresses.getString("main"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (navigationIntent != null) {
                startActivity(navigationIntent);
            }

        }
    }

    public void showContactOptions(View view) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Show Contact Options")
                .build());
        AlertDialog.Builder dialogBuilder;

        final ArrayList<String> contactOptions = new ArrayList<>();

        // Options are added only when the library has data for them; with two phones, no emails
        // and SMS enabled, the list is Call Us, Text Us.
        if (currentLibrary.phones.length() > 0) {
            contactOptions.add("Call Us");
        }
        if (currentLibrary.emails.length() > 0) {
            contactOptions.add("Email Us");
        }
        if (currentLibrary.SMSEnabled()) {
            contactOptions.add("Text Us");
        }

        CharSequence[] chars = contactOptions.toArray(new CharSequence[contactOptions.size()]);

        //Setup and Create the Dialog
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Contact the Library");
        dialogBuilder.setItems(chars, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                String selectedChoice = contactOptions.get(which);
                if (selectedChoice.equalsIgnoreCase("Call Us")) {
                    // onDial and onEmail never use their View argument, so null is passed.
                    onDial(null);
                }
                if (selectedChoice.equalsIgnoreCase("Email Us")) {
                    onEmail(null);
                }
                if (selectedChoice.equalsIgnoreCase("Text Us")) {
                    // smsto opens a messaging app addressed to smsNumber, with smsTextCode
                    // prefilled as the message body.
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", currentLibrary.smsNumber, null));
                    smsIntent.putExtra("sms_body", currentLibrary.smsTextCode);
                    startActivity(smsIntent);
                }
                dialog.dismiss();
            }
        });

        AlertDialog alert = dialogBuilder.create();

        alert.show();
    }

    public void onHomeWebsite(View view) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Home Website")
                .build());
        // Opens the library's main website in a Custom Tab, using the intent built in onCreate.
        customTabsIntent.launchUrl(this, Uri.parse(currentLibrary.website));
    }

    public void onDial(View view) {
        String phoneNumber = "";
        Intent phoneIntent;
        final JSONObject phones = currentLibrary.phones;
        // Follows the same rules as displayDirections: several numbers open a picker, a single
        // number must be keyed main, and none does nothing.
        if (phones.length() > 1) {
            //Select Phone Number Dialog.
            final ArrayList<String> stringKeys = returnStringKeys(phones);
            CharSequence[] chars = stringKeys.toArray(new CharSequence[stringKeys.size()]);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("Select Phone Number");
            dialogBuilder.setItems(chars, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String selectedPhoneKey = stringKeys.get(which);
                    String phoneNumber = "";
                    try {
                        phoneNumber = "tel://" + phones.getString(selectedPhoneKey).replace("-", "");
                        Log.e("Phone #", phoneNumber);

                        //Open the dialer with the selected number.
                        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
                        CTBaseActivity.this.startActivity(phoneIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException ex) {
                        // ActivityNotFoundException means no app handles ACTION_DIAL, so the user
                        // gets a toast instead.
                        Toast.makeText(CTBaseActivity.this, "You have no phone dialer installed.", Toast.LENGTH_LONG).show();
                    }

                }
            });

            dialogBuilder.show();
        } else if (phones.length() == 1) {
            try {
                phoneNumber = "tel://" + phones.getString("main").replace("-", "");
                Log.e("Phone #", phoneNumber);
                phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
                this.startActivity(phoneIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(CTBaseActivity.this, "You have no phone dialer installed.", Toast.LENGTH_LONG).show();
            }
        }


    }

    public void onEmail(View view) {
        String libraryEmail = "";
        try {
            // Only the main key is read, even when emails holds several addresses; if it is
            // missing, the exception is printed and the intent is still built.
            libraryEmail = currentLibrary.emails.getString("main");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The address goes both into the mailto URI and into EXTRA_EMAIL, and createChooser lets
        // the user pick the mail app.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", libraryEmail, null));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{libraryEmail});
        startActivity(Intent.createChooser(emailIntent, "Send email"));
    }


    /**
     * Converts dp to pixels using the system display density, truncating toward zero: 60 dp at
     * density 1.5 gives 90, and at density 1.33 gives 79 (79.8 truncated).
     */
    public static int densityPixelsToPixels(int densityPixels) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (densityPixels * scale);
    }

    //Top App Bar navigation.
    public void onHome(View view) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Tab Bar - Home")
                .build());
        Intent homeIntent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP finishes any activities stacked above an existing HomeActivity, so going home
        // clears the screens opened on top of it.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }

    public void onAccount(View view) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Account")
                .build());
        startActivity(new Intent(this, AccountMenuActivity.class));
    }

    public void onDigitalLibraryCard(View view) {
        //GA Tracking.
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Show Digital Library Card")
                .build());

        // The account count decides the path: none shows this alert, one opens the card directly,
        // and more than one shows a picker.
        if (accountManager.numberOfAccounts() == 0) {
            //Build Alert View.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog alert;

            builder.setTitle("No Accounts Configured");
            builder.setMessage("You have no accounts configured. You must configure an account before you can access this feature.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            //Show Alert View.
            alert = builder.create();
            alert.show();
        }

        if (accountManager.numberOfAccounts() == 1) {
            CTPatronAccount selectedAccount = accountManager.getAllStoredAccounts().get(0);
            Intent digitalCardIntent = new Intent(this, CTDigitalLibraryCardActivity.class);
            Gson converter = new Gson();
            // The account is passed as Gson JSON under CHOSENACCOUNT, which
            // CTDigitalLibraryCardActivity parses back.
            String toJSON = converter.toJson(selectedAccount);
            digitalCardIntent.putExtra("CHOSENACCOUNT", toJSON);
            startActivity(digitalCardIntent);
        } else if (accountManager.numberOfAccounts() > 1) {
            List<CTPatronAccount> accountList = accountManager.getAllStoredAccounts();
            CharSequence[] accountNames = new CharSequence[accountList.size()];
            //Assign all the account names to the character list.
            for (int i = 0; i < accountList.size(); i++) {
                // accountNames follows getAllStoredAccounts order, so the tapped index selects the
                // account at the same position.
                accountNames[i] = accountList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(accountNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int choice) {
                    // The 'choice' argument contains the index position
                    // of the selected item
                    CTPatronAccount selectedAccount = accountManager.getAllStoredAccounts().get(choice);
                    Intent digitalCardIntent = new Intent(getApplicationContext(), CTDigitalLibraryCardActivity.class);
                    Gson converter = new Gson();
                    String toJSON = converter.toJson(selectedAccount);
                    digitalCardIntent.putExtra("CHOSENACCOUNT", toJSON);
                    startActivity(digitalCardIntent);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }

    }

    public void onScanISBN(View view) {
        //First check if they have a camera with their phone. If not, show the manual method.
        boolean hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (hasCamera) {
            //Dialog Setup.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Scan ISBN");
            builder.setMessage("Would you like to scan an ISBN using your device camera, or enter it manually?");
            builder.setPositiveButton("Use Camera", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    IntentIntegrator integrator = new IntentIntegrator(CTBaseActivity.this);
                    // initiateScan starts the barcode scanner activity; its result comes back
                    // through onActivityResult below.
                    integrator.initiateScan();
                }
            });
            builder.setNegativeButton("Manually", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    enterManualISBN();
                }
            });
            builder.show();
        } else {
            enterManualISBN();
        }

    }

    public void enterManualISBN() {
        //Dialog Setup.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter ISBN");
        builder.setMessage("Enter the ISBN you want to search for below.");

        //Setup Linear Layout for custom input fields.
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);


        final EditText txtISBN = new EditText(this);
        txtISBN.setHint("Enter ISBN Here");
        // TYPE_CLASS_NUMBER brings up a numeric keyboard for the field.
        txtISBN.setInputType(InputType.TYPE_CLASS_NUMBER);

        layout.addView(txtISBN);

        //Add it to the alert view.
        builder.setView(layout);

        // The positive button is labeled Cancel and only dismisses; the Search action sits on the
        // negative button.
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Search", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                CTCatalogServices catalogServices = new CTCatalogServices(CTBaseActivity.this);
                catalogServices.setAPIVersion(mApiVersion, currentLibrary.code);
                // The listener and pDialog are set before lookupISBN runs, since its callbacks
                // dismiss pDialog and expect it to exist.
                catalogServices.catalogServicesISBNLookupListener = CTBaseActivity.this;

                //Setup Dialog View and show
                pDialog = new ProgressDialog(CTBaseActivity.this);
                pDialog.setMessage("Searching...");
                pDialog.show();

                // The typed text is passed as is, with no length or checksum test.
                catalogServices.lookupISBN(txtISBN.getText().toString());
            }
        });

        //Build it and show.
        AlertDialog dialog = builder.show();
        // builder.show has already created and shown the dialog, so the message TextView can be
        // found and centered here.
        TextView messageText = dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.show();
    }

    /**
     * Failure callback: it only closes the progress dialog and shows no message.
     */
    @Override
    public void didFailWithError(String errorMessage, int code) {
        //Being called from CTCatalogServices.
        pDialog.dismiss();
    }

    @Override
    public void didReceiveISBNResult(CTSearchResult result) {
        //Being called from CTCatalogServices.
        pDialog.dismiss();
        // The result travels as Gson JSON under ITEM to CTItemDetailsActivity.
        Intent detailsIntent = new Intent(getApplicationContext(), CTItemDetailsActivity.class);
        //Convert our item to something we can send over.
        Gson converter = new Gson();
        String toJSON = converter.toJson(result);
        detailsIntent.putExtra("ITEM", toJSON);
        startActivity(detailsIntent);
    }

    @Override
    public void lookupError(String errorMessage) {
        //Being called from CTCatalogServices.
        pDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert;

        builder.setTitle("Unable to Find ISBN");
        // Shows the message text supplied by CTCatalogServices.
        builder.setMessage(errorMessage);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        //Show Alert View.
        alert = builder.create();
        alert.show();
    }

    //Handles the zxing scan result.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner; those
        // go to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents means the scan ended without a barcode, for example when the user
            // backs out.
            if (result.getContents() == null) {
                //Do nothing.
            } else {
                // Mirrors the Search button path in enterManualISBN, with the scanned text as the
                // ISBN.
                CTCatalogServices catalogServices = new CTCatalogServices(this);
                catalogServices.setAPIVersion(mApiVersion, currentLibrary.code);
                catalogServices.catalogServicesISBNLookupListener = this;
                //Setup Dialog View and show
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Searching...");
                pDialog.show();

                catalogServices.lookupISBN(result.getContents());
            }
        } else {
            //Not a scan result; pass it on.
            super.onActivityResult(requestCode, resultCode, intent);

        }
    }

    /**
     * Static, so any activity can close the soft keyboard; it hides the keyboard using the window
     * token of the focused view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
