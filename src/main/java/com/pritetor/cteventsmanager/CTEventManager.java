package com.pritetor.cteventsmanager;

import android.content.Context;

import com.pritetor.ctutilities.CTWebRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches the library's events web service. Events are kept in one list that every search
 * refills in place, so an adapter built on getCachedEvents shows each new search. Answers reach
 * the listener on the main thread.
 */
public class CTEventManager {

    public interface CTEventsListener {
        void didReceiveEvents(List<CTEvent> events);
        void didFailWithError(String errorMessage, int statusCode);
    }

    public CTEventsListener eventsListener;

    private final List<CTEvent> cachedEvents = new ArrayList<>();
    private String baseURL;

    public CTEventManager(Context context) {
    }

    public void setAPIVersion(String apiVersion, String libraryCode) {
        baseURL = CTWebRequest.serviceUrl(apiVersion, libraryCode);
    }

    public List<CTEvent> getCachedEvents() {
        return cachedEvents;
    }

    /**
     * An empty query matches every event; an empty library means all branches.
     */
    public void executeWithQueryAndLibrary(String query, String library) {
        Map<String, String> packet = new HashMap<>();
        packet.put("query", query == null ? "" : query);
        packet.put("library", library == null ? "" : library);
        CTWebRequest.postJSON(baseURL + "events/search", packet, new CTWebRequest.JSONListener<Reply>(Reply.class) {
            @Override
            public void onAnswer(Reply reply) {
                cachedEvents.clear();
                if (reply.events != null) {
                    cachedEvents.addAll(reply.events);
                }
                eventsListener.didReceiveEvents(cachedEvents);
            }

            @Override
            public void onError(String message, int statusCode) {
                eventsListener.didFailWithError(message, statusCode);
            }
        });
    }

    /**
     * The fields of the service's answers.
     */
    private static class Reply {
        List<CTEvent> events;
    }
}
