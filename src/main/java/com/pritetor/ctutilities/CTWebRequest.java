/*
 * Gives the CT managers one way to post JSON. postJSON serializes the packet with Gson on the
 * caller's thread, sends it from a new thread with HttpURLConnection, and posts the status and
 * body back through a main-looper Handler. JSONListener builds on Listener and turns that raw
 * reply into either a parsed answer or an error message with a status. get and readAll block the
 * calling thread, and serviceUrl builds the base that the managers append their paths to.
 */
package com.pritetor.ctutilities;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls shared by the CT libraries. Requests run off the main thread; answers are delivered
 * on the main thread, always after the call that started them has returned.
 */
public final class CTWebRequest {

    public interface Listener {
        void onResponse(int statusCode, String body);
        void onFailure(String message);
    }

    /**
     * Reads a 200 answer into answerClass for onAnswer; any other status, an unreadable answer or a
     * failed request (status -1) goes to onError, with the service's "message" when it sent one.
     */
    public abstract static class JSONListener<T> implements Listener {
        private final Class<T> answerClass;

        protected JSONListener(Class<T> answerClass) {
            this.answerClass = answerClass;
        }

        public abstract void onAnswer(T answer);

        public abstract void onError(String message, int statusCode);

        @Override
        public void onResponse(int statusCode, String body) {
            // Any status other than 200 is an error, even another 2xx code. The body is still read
            // for a "message" field: a 404 carrying message "Unknown library" gives
            // onError("Unknown library", 404), while a 500 with an HTML page gives "The service
            // answered 500."
            if (statusCode != HttpURLConnection.HTTP_OK) {
                ErrorAnswer error = read(body, ErrorAnswer.class);
                onError(error != null && error.message != null ? error.message : "The service answered " + statusCode + ".", statusCode);
                return;
            }
            // Gson returns null for an empty body and throws for malformed JSON, which read turns
            // into null; both cases end in the unreadable-answer error with status 200.
            T answer = read(body, answerClass);
            if (answer == null) {
                onError("The service sent an unreadable answer.", statusCode);
            } else {
                onAnswer(answer);
            }
        }

        @Override
        public void onFailure(String message) {
            // -1 marks a request that never got a status, such as one that failed on the network.
            onError(message, -1);
        }

        /**
         * Builds a new Gson on each call, and any JsonParseException becomes null, so callers
         * treat parse failures and absent bodies alike.
         */
        private static <A> A read(String body, Class<A> type) {
            try {
                return new Gson().fromJson(body, type);
            } catch (JsonParseException e) {
                return null;
            }
        }
    }

    private static class ErrorAnswer {
        String message;
    }

    private CTWebRequest() {
    }

    /**
     * The library web services' base address for an API version and a library.
     */
    public static String serviceUrl(String apiVersion, String libraryCode) {
        return "https://webservices.library-app.example/" + apiVersion + "/" + libraryCode + "/";
    }

    /**
     * Posts the packet as JSON and hands the status and body of the answer to the listener.
     */
    public static void postJSON(final String url, Object packet, final Listener listener) {
        // The packet is serialized before the thread starts, so later changes to it do not affect
        // what is sent. getBytes uses the platform charset, which is UTF-8 on Android.
        final byte[] body = new Gson().toJson(packet).getBytes();
        // The Handler is bound to the main looper, so replies run on the main thread whichever
        // thread called postJSON.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                    final int status = connection.getResponseCode();
                    // For status 400 and above the body is on the error stream; getErrorStream may
                    // return null, and that becomes an empty answer.
                    InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                    final String answer = in == null ? "" : new String(readAll(in), "UTF-8");
                    connection.disconnect();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(status, answer);
                        }
                    });
                } catch (final IOException e) {
                    // Only IOException is caught here; a malformed url also ends up here, because
                    // MalformedURLException is an IOException.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e.toString());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Blocking GET; throws for any answer other than 200.
     */
    public static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200, including another 2xx code, becomes an IOException, so
            // the caller's catch handles it like a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("GET " + url + " answered " + connection.getResponseCode());
            }
            return readAll(connection.getInputStream());
        } finally {
            // disconnect runs both after a successful read and after the status exception.
            connection.disconnect();
        }
    }

    /**
     * Reads at most 8192 bytes at a time until end of stream, then closes the stream.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        in.close();
        return buffer.toByteArray();
    }
}
