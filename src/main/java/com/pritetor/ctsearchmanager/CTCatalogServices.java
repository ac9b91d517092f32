/*
 * Builds small map packets and posts them through post to baseURL plus "catalog/" plus the
 * operation name, so setAPIVersion has to run first. Each request gets a JSONListener over the
 * shared Reply shape, and its answer goes to the listener for that operation: search, ISBN lookup
 * or item details. Only a search that returns results changes state, by refilling
 * cachedSearchResults. The listener fields are read when the answer is delivered and are called
 * without a null check, so the matching listener must be set by then.
 */
package com.pritetor.ctsearchmanager;

import android.content.Context;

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
        baseURL = CTWebRequest.serviceUrl(apiVersion, libraryCode);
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
        // query is sent as given, unlike material and audience, where null becomes an empty
        // string.
        packet.put("query", query);
        packet.put("material", material == null ? "" : material);
        packet.put("audience", audience == null ? "" : audience);
        post("search", packet, new CTWebRequest.JSONListener<Reply>(Reply.class) {
            @Override
            public void onAnswer(Reply reply) {
                // didFailWithoutResults is also chosen when the service leaves out results
                // entirely. Returning before clear keeps, for example, the earlier 20 results in
                // place after a search with 0 hits.
                if (reply.results == null || reply.results.isEmpty()) {
                    catalogServicesSearchListener.didFailWithoutResults();
                    return;
                }
                // The same list object is cleared and refilled, so the list already handed out by
                // getCachedSearchResults matches what didReceiveResults gets.
                cachedSearchResults.clear();
                cachedSearchResults.addAll(reply.results);
                catalogServicesSearchListener.didReceiveResults(cachedSearchResults);
            }

            @Override
            public void onError(String message, int statusCode) {
                catalogServicesSearchListener.didFailWithError(message, statusCode);
            }
        });
    }

    public void lookupISBN(String isbn) {
        post("isbn", Collections.singletonMap("isbn", isbn), new CTWebRequest.JSONListener<Reply>(Reply.class) {
            @Override
            public void onAnswer(Reply reply) {
                // A null result selects lookupError, with the service's message or a fixed text,
                // so a 200 answer with no match never reaches didFailWithError.
                if (reply.result == null) {
                    catalogServicesISBNLookupListener.lookupError(reply.message == null ? "No item was found for that ISBN." : reply.message);
                } else {
                    catalogServicesISBNLookupListener.didReceiveISBNResult(reply.result);
                }
            }

            @Override
            public void onError(String message, int statusCode) {
                catalogServicesISBNLookupListener.didFailWithError(message, statusCode);
            }
        });
    }

    public void retrieveItemDetails(String recordId) {
        post("details", Collections.singletonMap("recordId", recordId), new CTWebRequest.JSONListener<Reply>(Reply.class) {
            @Override
            public void onAnswer(Reply reply) {
                // Missing html is passed on as an empty string, so the listener never receives
                // null.
                catalogServicesItemDetailsListener.didReceiveItemDetails(reply.html == null ? "" : reply.html);
            }

            @Override
            public void onError(String message, int statusCode) {
                catalogServicesItemDetailsListener.didFailWithError(message, statusCode);
            }
        });
    }

    /**
     * Example: operation "isbn" posts to the serviceUrl base followed by "catalog/isbn".
     */
    private void post(String operation, Object packet, CTWebRequest.JSONListener<Reply> answer) {
        CTWebRequest.postJSON(baseURL + "catalog/" + operation, packet, answer);
    }

    /**
     * The fields of the service's answers; each answer fills only its own.
     */
    private static class Reply {
        /**
         * Gson fills only the fields present in the JSON and leaves the rest null, which is what
         * the null checks above test.
         */
        List<CTSearchResult> results;
        CTSearchResult result;
        String message;
        String html;
    }
}
