/*
 * Registers the device with a remote web service. sendRegistrationToServer starts RegisterTask,
 * whose doInBackground builds a parameter map from the stored token, the device's Android ID,
 * fixed code values, the OS release and the device model; post then sends the map as a
 * form-encoded HTTP POST. Failures are logged or ignored and never reach the caller.
 */
package com.pritetor.blounttn;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseServerUtilities {

    /**
     * Runs the registration POST on an AsyncTask. The token and email arguments are not sent: the
     * body is built from the stored token and device values.
     */
    public static void sendRegistrationToServer(final Context context, final String token, final String email) {
        RegisterTask task = new RegisterTask(context);
        task.execute(token, email);
    }

    private static class RegisterTask extends AsyncTask<String, Void, Void> {
        private Context mContext;

        public RegisterTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                Map<String, String> paramsMap = new HashMap<String, String>();
                // "0" is sent when no token has been stored yet.
                paramsMap.put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("Token", "0"));
                paramsMap.put("name", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                paramsMap.put("barcode", "");
                paramsMap.put("code", "blounttn");
                paramsMap.put("homelibrary", "blounttn");
                paramsMap.put("version", Build.VERSION.RELEASE);
                // Only the model is URL-encoded; post appends keys and values as they are.
                paramsMap.put("os", URLEncoder.encode(Build.MODEL, "utf-8"));

                String serverUrl = "https://webservices.vendor.example/v1/register/";
                // Any exception from building the map or from posting is swallowed by this empty
                // catch.
                post(serverUrl, paramsMap);
            } catch (Exception e) {
            }
            return null;
        }

        protected void onPostExecute() {

        }
    }

    private static void post(String endpoint, Map<String, String> params) throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // A malformed URL becomes an unchecked IllegalArgumentException, which the catch in
            // doInBackground absorbs.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        // HashMap iteration order is unspecified, so the parameter order in the body can vary; '&'
        // goes only between pairs, so two entries give "a=1&b=2".
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v("FirebaseServerUtilities", "Posting to " + url);
        // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
        // declared content type.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming sends bytes.length as the content length, so exactly that
            // many bytes must be written.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            Log.d("Response from Server:", conn.getResponseMessage());
            // handle the response
            int status = conn.getResponseCode();
            // A non-200 status throws an IOException that the catch below logs at once, so post
            // does not throw for HTTP errors; the finally block disconnects in every case.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }
        } catch (Exception e) {
            Log.d("Error", e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
