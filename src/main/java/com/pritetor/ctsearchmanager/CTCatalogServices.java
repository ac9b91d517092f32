package com.pritetor.ctsearchmanager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pritetor.ctutilities.CTWebRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the catalog web service: keyword search, ISBN lookup and item details. Search results
 * are kept in one list that every search refills in place, so an adapter built on
 * getCachedSearchResults shows each new search. Answers reach the listeners on the main thread.
 */
public class CTCatalogServices {

    public interface CTCatalogServicesSearchListener {
        void didReceiveResults(List<CTSearchResult> results);
        void didFailWithoutResults();
        void didFailWithError(String errorMessage, int statusCode);
    }

    public interface CTCatalogServicesISBNLookupListener {
        void didReceiveISBNResult(CTSearchResult result);
        void lookupError(String errorMessage);
        void didFailWithError(String errorMessage, int statusCode);
    }

    public interface CTCatalogServicesItemDetailsListener {
        void didReceiveItemDetails(String itemDetails);
        void didFailWithError(String errorMessage, int statusCode);
    }

    public CTCatalogServicesSearchListener catalogServicesSearchListener;
    public CTCatalogServicesISBNLookupListener catalogServicesISBNLookupListener;
    public CTCatalogServicesItemDetailsListener catalogServicesItemDetailsListener;

    private final List<CTSearchResult> cachedSearchResults = new ArrayList<>();
    private String baseURL;

    public CTCatalogServices(Context context) {
    }

    public void setAPIVersion(String apiVersion, String libraryCode) {
        baseURL = "https://webservices.library-app.example/" + apiVersion + "/" + libraryCode + "/";
    }

    public List<CTSearchResult> getCachedSearchResults() {
        return cachedSearchResults;
    }

    /**
     * A null or empty material means no filter; "New" asks for new items. When nothing matches,
     * the cached list keeps the previous results, since a list view may still show them.
     */
    public void executeWithSearchQuery(String query, String material, String audience) {
        Map<String, String> packet = new HashMap<>();
        packet.put("query", query);
        packet.put("material", material == null ? "" : material);
        packet.put("audience", audience == null ? "" : audience);
        post("search", packet, new Answer() {
            @Override
            void received(Reply reply) {
                if (reply.results == null || reply.results.isEmpty()) {
                    catalogServicesSearchListener.didFailWithoutResults();
                    return;
                }
                cachedSearchResults.clear();
                cachedSearchResults.addAll(reply.results);
                catalogServicesSearchListener.didReceiveResults(cachedSearchResults);
            }

            @Override
            void failed(String message, int statusCode) {
                catalogServicesSearchListener.didFailWithError(message, statusCode);
            }
        });
    }

    public void lookupISBN(String isbn) {
        post("isbn", Collections.singletonMap("isbn", isbn), new Answer() {
            @Override
            void received(Reply reply) {
                if (reply.result == null) {
                    catalogServicesISBNLookupListener.lookupError(reply.message == null ? "No item was found for that ISBN." : reply.message);
                } else {
                    catalogServicesISBNLookupListener.didReceiveISBNResult(reply.result);
                }
            }

            @Override
            void failed(String message, int statusCode) {
                catalogServicesISBNLookupListener.didFailWithError(message, statusCode);
            }
        });
    }

    public void retrieveItemDetails(String recordId) {
        post("details", Collections.singletonMap("recordId", recordId), new Answer() {
            @Override
            void received(Reply reply) {
                catalogServicesItemDetailsListener.didReceiveItemDetails(reply.html == null ? "" : reply.html);
            }

            @Override
            void failed(String message, int statusCode) {
                catalogServicesItemDetailsListener.didFailWithError(message, statusCode);
            }
        });
    }

    private void post(String operation, Object packet, Answer answer) {
        CTWebRequest.postJSON(baseURL + "catalog/" + operation, packet, answer);
    }

    /**
     * The fields of the service's answers; each answer fills only its own.
     */
    private static class Reply {
        List<CTSearchResult> results;
        CTSearchResult result;
        String message;
        String html;
    }

    /**
     * Hands a readable 200 answer to received and anything else (other status, unreadable body,
     * IOException as -1) to failed.
     */
    private abstract static class Answer implements CTWebRequest.Listener {
        abstract void received(Reply reply);
        abstract void failed(String message, int statusCode);

        @Override
        public void onResponse(int statusCode, String body) {
            Reply reply = null;
            try {
                reply = new Gson().fromJson(body, Reply.class);
            } catch (JsonParseException e) {
                // Left null: reported below.
            }
            if (statusCode != 200) {
                failed(reply != null && reply.message != null ? reply.message : body, statusCode);
            } else if (reply == null) {
                failed("The catalog service sent an unreadable answer.", statusCode);
            } else {
                received(reply);
            }
        }

        @Override
        public void onFailure(String message) {
            failed(message, -1);
        }
    }
}
