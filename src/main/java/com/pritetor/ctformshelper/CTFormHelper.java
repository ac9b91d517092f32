package com.pritetor.ctformshelper;

import android.content.Context;

import com.pritetor.ctutilities.CTWebRequest;

import java.net.HttpURLConnection;

/**
 * Submits a form packet as JSON and tells the listener, on the main thread, whether the server
 * took it.
 */
public class CTFormHelper {

    public interface CTFormHelperListener {
        void onFormDidSubmit(boolean success, int code);
    }

    public CTFormHelperListener formsListener;

    public CTFormHelper(Context context) {
    }

    public void submitFormAsJSON(String url, Object packet) {
        CTWebRequest.postJSON(url, packet, new CTWebRequest.Listener() {
            @Override
            public void onResponse(int statusCode, String body) {
                formsListener.onFormDidSubmit(statusCode == HttpURLConnection.HTTP_OK, statusCode);
            }

            @Override
            public void onFailure(String message) {
                formsListener.onFormDidSubmit(false, -1);
            }
        });
    }
}
