package com.pritetor.ctutilities;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app's JSON configuration files: the copy last downloaded into app storage, else the
 * copy bundled in the app's assets.
 */
public class CTConfigurationManager {

    private final Context context;

    public CTConfigurationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns the named file as JSON, or null when neither copy can be read.
     */
    public JSONObject JSONConfigurationFileAsObject(String filename) {
        File downloaded = new File(context.getFilesDir(), filename);
        if (downloaded.isFile()) {
            try {
                return new JSONObject(new String(CTWebRequest.readAll(new FileInputStream(downloaded)), "UTF-8"));
            } catch (IOException | JSONException e) {
                Log.e("CTConfigurationManager", "Stored " + filename + " unreadable: " + e);
            }
        }
        try {
            return new JSONObject(new String(CTWebRequest.readAll(context.getAssets().open(filename)), "UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e("CTConfigurationManager", "Bundled " + filename + " unreadable: " + e);
            return null;
        }
    }

    /**
     * Fetches baseUrl + filename off the main thread and, when it is valid JSON, stores it in app
     * storage for later reads.
     */
    public void downloadConfigurationFromUrl(final String filename, final String baseUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = CTWebRequest.get(baseUrl + filename);
                    new JSONObject(new String(data, "UTF-8"));
                    // Written beside the target and renamed, so a reader never sees half a file.
                    File partial = new File(context.getFilesDir(), filename + ".part");
                    FileOutputStream out = new FileOutputStream(partial);
                    out.write(data);
                    out.close();
                    partial.renameTo(new File(context.getFilesDir(), filename));
                } catch (IOException | JSONException e) {
                    Log.e("CTConfigurationManager", "Download of " + filename + " failed: " + e);
                }
            }
        }).start();
    }
}
