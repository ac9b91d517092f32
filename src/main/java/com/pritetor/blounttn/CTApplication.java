/*
 * Application object that sets up analytics, a notification channel, the account manager and
 * remote configuration when the process starts. onCreate creates the analytics tracker and
 * registers the channel. updateAccounts then reads the library and interface configuration files,
 * takes the first listed library as currentLibrary, and sets up the shared CTAccountManager with
 * the API version and that library's code before refreshing accounts. Only after that does
 * onCreate request new copies of the same two configuration files from the config server.
 * Exceptions in the channel and account steps are caught, so start-up continues.
 */
package com.pritetor.blounttn;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctutilities.CTConfigurationManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTApplication extends Application {
    GoogleAnalytics analytics;
    Tracker tracker;
    private static final String PROPERTY_ID = "UA-";

    /**
     * Returns the tracker created in onCreate; it is null until onCreate has run.
     */
    public synchronized Tracker getTracker() {
        return tracker;
    }

    private CTConfigurationManager configurationManager;

    protected CTAccountManager accountManager;

    protected String mApiVersion;

    protected JSONObject configLibraryInformation;
    protected JSONObject configInterface;

    protected CTLibrary currentLibrary;

    @Override
    public void onCreate(){
        super.onCreate();

        // Analytics
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(PROPERTY_ID);

        // Notification channel
        try
        {
            registerChannel();
        }
        catch (Exception e) {
        }

        // Update the accounts
        try{
            updateAccounts();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Update the configuration
        configurationManager = new CTConfigurationManager(this);

        // Download the library data
        String libraryFilename = "library.json";
        String configServerBaseUrl = "https://config.example/configurations/app/";
        configurationManager.downloadConfigurationFromUrl(libraryFilename, configServerBaseUrl);

        // Download the interface data
        String interfaceFilename = "androidinterface.json";
        configurationManager.downloadConfigurationFromUrl(interfaceFilename, configServerBaseUrl);
    }

    private void registerChannel(){
        // NotificationChannel exists only from API 26 (Android O); on older versions this method
        // does nothing.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Library";
            // Notifications posted to this channel must use this same ID.
            String channelID = "blounttn";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelID, name, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void updateAccounts() {

        // Update configuration
        configurationManager = new CTConfigurationManager(this);

        // Load up the library information
        String libraryFilename = "library.json";
        // configLibraryInformation is expected to hold an "apiVersion" string and a non-empty
        // "libraries" array. If either is missing, the JSONException below leaves mApiVersion or
        // currentLibrary unset.
        configLibraryInformation = configurationManager.JSONConfigurationFileAsObject(libraryFilename);

        // Load up the interface data
        String interfaceFilename = "androidinterface.json";
        configInterface = configurationManager.JSONConfigurationFileAsObject(interfaceFilename);

        // Set the current library as the first library in the list.
        try {
            mApiVersion = configLibraryInformation.getString("apiVersion");
            JSONArray libraries = configLibraryInformation.getJSONArray("libraries");
            // Entry 0 becomes the current library, and any other entries are ignored here.
            currentLibrary = new CTLibrary(libraries.getJSONObject(0));
        } catch (JSONException jsonException){
            jsonException.printStackTrace();
        }

        // Initialize the account manager
        try {
            accountManager = CTAccountManager.sharedInstance(this);
            // If currentLibrary was not set above, reading its code throws here and the catch
            // below logs it, so the listener setup and account refresh are skipped.
            accountManager.setAPIVersion(mApiVersion, currentLibrary.code);

            // Validation
            accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
                @Override
                public void validationFailed(){
                    // Invalid credentials for account
                }

                @Override
                public void validationFailed(String errorMessage){
                    // Invalid credentials for account
                }

                @Override
                public void onAccountValidated(CTPatronAccount account){
                    // Account is valid
                }

                @Override
                public void onAccountInvalidated(CTPatronAccount account){
                    // Account is invalid. Needs to be corrected.
                }

                @Override
                public void didFailWithError(String errorMessage, int errorCode){
                }
            };
            //  END OF VALIDATION

            accountManager.updateAccounts(false);
        }
        catch (Exception e) {
            Log.e("updateAccounts", e.getLocalizedMessage());
        }
    }
}
