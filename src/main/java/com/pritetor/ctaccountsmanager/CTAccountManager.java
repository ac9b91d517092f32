/*
 * Keeps patron accounts as a Gson JSON array in private SharedPreferences and sends patron
 * requests to the base that setAPIVersion sets. Each public request builds a map body carrying
 * barcode and password and hands it to post, which wraps CTWebRequest.postJSON and routes the
 * parsed answer or the error to a lambda. Those lambdas update account fields or the stored list
 * and then report to a listener field. setAPIVersion has to run before any request, because post
 * prefixes every path with baseUrl. addAccount, removeAccountWithBarcode and a successful
 * updateAccounts write the whole list back through save.
 */
package com.pritetor.ctaccountsmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pritetor.ctutilities.CTWebRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the patron accounts stored on the device and talks to the library's patron web service.
 * Answers are delivered on the main thread to whichever listener is set when they arrive; a null
 * listener drops the answer.
 */
public class CTAccountManager {

    /**
     * Each action carries the word sent as the "action" field of a patron/manage request.
     */
    public enum AccountItemAction {
        kAccountItemActionRenew("renew"),
        kAccountItemActionCancel("cancel"),
        kAccountItemActionFreeze("freeze"),
        kAccountItemActionUnfreeze("unfreeze");

        final String serviceName;

        AccountItemAction(String serviceName) {
            this.serviceName = serviceName;
        }
    }

    public interface CTAccountValidationListener {
        void validationFailed();
        void validationFailed(String errorMessage);
        void onAccountValidated(CTPatronAccount account);
        void onAccountInvalidated(CTPatronAccount account);
        void didFailWithError(String errorMessage, int statusCode);
    }

    public interface CTAccountItemsListener {
        void didFailWithError(String errorMessage, int statusCode);
        void didReceiveCheckouts(List<CTCheckoutItem> checkouts, CTPatronAccount patron);
        void didReceiveHolds(List<CTHoldItem> holds, CTPatronAccount patron);
        void didReceiveBills(List<CTBillItem> bills, CTPatronAccount patron);
        void didReceiveReadingHistory(List<CTCheckoutItem> history, CTPatronAccount patron);
        void itemActionSuccessful(boolean didSucceed, String message, AccountItemAction action);
    }

    public interface CTAccountRequestListener {
        void didFailWithError(String errorMessage, int statusCode);
        void itemRequestSuccessful(boolean didSucceed, String message, CTPatronAccount patron);
    }

    private static final String PREFERENCES_NAME = "CTAccountManager";
    private static final String ACCOUNTS_KEY = "accounts";

    /**
     * One manager at a time, tied to one application context; sharedInstance replaces it when a
     * different context arrives.
     */
    private static CTAccountManager instance;

    public CTAccountValidationListener validationListener;
    public CTAccountItemsListener accountItemsListener;
    public CTAccountRequestListener itemRequestListener;

    private final Context context;
    private final List<CTPatronAccount> accounts = new ArrayList<>();
    private final Gson gson = new Gson();
    private String baseUrl;

    /**
     * Returns the app's manager, making a new one (which loads the stored accounts) when the
     * application context differs from the one the current manager was made for.
     */
    public static synchronized CTAccountManager sharedInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Contexts are compared by identity. A replacing manager rereads the stored accounts and
        // starts with no listeners set.
        if (instance == null || instance.context != appContext) {
            instance = new CTAccountManager(appContext);
        }
        return instance;
    }

    private CTAccountManager(Context context) {
        this.context = context;
        // A null string means nothing has been saved yet, so the list stays empty.
        String json = preferences().getString(ACCOUNTS_KEY, null);
        if (json != null) {
            try {
                CTPatronAccount[] stored = gson.fromJson(json, CTPatronAccount[].class);
                // Gson can return null instead of an array, and that case also leaves the list
                // empty.
                if (stored != null) {
                    accounts.addAll(Arrays.asList(stored));
                }
            } catch (JsonParseException e) {
                // Unreadable storage starts with no accounts.
            }
        }
    }

    public void setAPIVersion(String apiVersion, String libraryCode) {
        // Every request path, such as "patron/validate", is appended directly to this base.
        baseUrl = CTWebRequest.serviceUrl(apiVersion, libraryCode);
    }

    /**
     * The live list of stored accounts; addAccount and removeAccountWithBarcode change it in place.
     */
    public List<CTPatronAccount> getAllStoredAccounts() {
        // Changes made directly to this list are written to storage only when a later addAccount,
        // removeAccountWithBarcode or successful updateAccounts calls save.
        return accounts;
    }

    public int numberOfAccounts() {
        return accounts.size();
    }

    /**
     * Stores the account, replacing a stored account with the same barcode.
     */
    public void addAccount(CTPatronAccount account) {
        // Accounts are matched by barcode only. A stored account with a null barcode never
        // matches, and a new account with a null barcode is always appended. Example: adding
        // barcode "123" to [null, "123"] replaces index 1, and the list stays at two entries.
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).barcode != null && accounts.get(i).barcode.equals(account.barcode)) {
                accounts.set(i, account);
                save();
                return;
            }
        }
        accounts.add(account);
        save();
    }

    public void removeAccountWithBarcode(String barcode) {
        Iterator<CTPatronAccount> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            CTPatronAccount account = iterator.next();
            // Every account with this barcode is removed, not only the first one. A null barcode
            // removes nothing, but save still runs.
            if (account.barcode != null && account.barcode.equals(barcode)) {
                iterator.remove();
            }
        }
        save();
    }

    public void validateCredentials(final String barcode, final String password) {
        Map<String, Object> body = new HashMap<>();
        body.put("barcode", barcode);
        body.put("password", password);
        // This call never stores the account; with no validation listener set, the answer is
        // dropped.
        post("patron/validate", body, ValidationAnswer.class, answer -> {
            if (validationListener == null) {
                return;
            }
            if (answer.valid && answer.patron != null) {
                CTPatronAccount account = answer.patron;
                // The service's patron may lack a barcode, so the typed one is filled in, letting
                // addAccount match the account by barcode later.
                if (account.barcode == null) {
                    account.barcode = barcode;
                }
                // The password is kept on the account because credentials sends it with each later
                // request.
                account.password = password;
                validationListener.onAccountValidated(account);
            } else if (answer.reason != null && !answer.reason.isEmpty()) {
                validationListener.validationFailed(answer.reason);
            } else {
                validationListener.validationFailed();
            }
        }, this::validationError);
    }

    /**
     * Checks every stored account again, refreshing the valid ones and, when removeInvalid is
     * true, dropping the invalid ones.
     */
    public void updateAccounts(final boolean removeInvalid) {
        // One request per account starts at once, and each answer is handled on its own whenever
        // it arrives.
        for (final CTPatronAccount account : new ArrayList<>(accounts)) {
            post("patron/validate", credentials(account), ValidationAnswer.class, answer -> {
                if (answer.valid && answer.patron != null) {
                    // Only these four fields are copied, so the stored barcode and password stay
                    // as they were, even if the service returns different ones.
                    account.name = answer.patron.name;
                    account.expirationDate = answer.patron.expirationDate;
                    account.homeLibrary = answer.patron.homeLibrary;
                    account.totalFines = answer.patron.totalFines;
                    save();
                    if (validationListener != null) {
                        validationListener.onAccountValidated(account);
                    }
                } else {
                    // Removal is by barcode, so any other stored account with the same barcode is
                    // removed as well.
                    if (removeInvalid) {
                        removeAccountWithBarcode(account.barcode);
                    }
                    if (validationListener != null) {
                        validationListener.onAccountInvalidated(account);
                    }
                }
            }, this::validationError);
        }
    }

    public void getCheckouts(final CTPatronAccount patron) {
        post("patron/checkouts", credentials(patron), CheckoutsAnswer.class, answer -> {
            if (accountItemsListener != null) {
                // The fines total is copied onto the given patron only when an items listener is
                // set, and it is not saved here.
                patron.totalFines = answer.totalFines;
                // A missing items array is reported as an empty list, so the listener never
                // receives null.
                accountItemsListener.didReceiveCheckouts(answer.items != null ? answer.items : new ArrayList<>(), patron);
            }
        }, this::itemsError);
    }

    public void getHolds(final CTPatronAccount patron) {
        post("patron/holds", credentials(patron), HoldsAnswer.class, answer -> {
            if (accountItemsListener != null) {
                accountItemsListener.didReceiveHolds(answer.items != null ? answer.items : new ArrayList<>(), patron);
            }
        }, this::itemsError);
    }

    public void manageItems(ArrayList<String> recordIds, CTPatronAccount patron, final AccountItemAction action) {
        Map<String, Object> body = credentials(patron);
        // Example body for renewing two records: barcode, password, action "renew" and recordIds
        // holding both ids.
        body.put("action", action.serviceName);
        body.put("recordIds", recordIds);
        post("patron/manage", body, ResultAnswer.class, answer -> {
            if (accountItemsListener != null) {
                accountItemsListener.itemActionSuccessful(answer.success, answer.message, action);
            }
        }, this::itemsError);
    }

    public void requestItem(String recordId, final CTPatronAccount patron, String pickupLocation, String volume) {
        Map<String, Object> body = credentials(patron);
        body.put("recordId", recordId);
        body.put("pickupLocation", pickupLocation);
        body.put("volume", volume);
        // Answers and failures of this call go only to itemRequestListener, unlike the other item
        // calls, which share itemsError.
        post("patron/request", body, ResultAnswer.class, answer -> {
            if (itemRequestListener != null) {
                itemRequestListener.itemRequestSuccessful(answer.success, answer.message, patron);
            }
        }, (message, statusCode) -> {
            if (itemRequestListener != null) {
                itemRequestListener.didFailWithError(message, statusCode);
            }
        });
    }

    /**
     * This is the shared failure path for validateCredentials and updateAccounts.
     */
    private void validationError(String message, int statusCode) {
        if (validationListener != null) {
            validationListener.didFailWithError(message, statusCode);
        }
    }

    private void itemsError(String message, int statusCode) {
        if (accountItemsListener != null) {
            accountItemsListener.didFailWithError(message, statusCode);
        }
    }

    /**
     * A fresh mutable map is made on each call, so callers can add their own fields to it.
     */
    private Map<String, Object> credentials(CTPatronAccount patron) {
        Map<String, Object> body = new HashMap<>();
        body.put("barcode", patron.barcode);
        body.put("password", patron.password);
        return body;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void save() {
        // The whole list is rewritten on each call; apply updates the preferences in memory at
        // once and writes them to disk in the background.
        preferences().edit().putString(ACCOUNTS_KEY, gson.toJson(accounts)).apply();
    }

    private interface AnswerHandler<T> {
        void onAnswer(T answer);
    }

    private interface ErrorHandler {
        void onError(String message, int statusCode);
    }

    /**
     * Adapts the two lambdas to CTWebRequest.JSONListener. answerClass tells it how to read a 200
     * body, and every other outcome reaches onError with a status, where -1 means the request
     * itself failed.
     */
    private <T> void post(String path, Object body, Class<T> answerClass, final AnswerHandler<T> onAnswer, final ErrorHandler onError) {
        CTWebRequest.postJSON(baseUrl + path, body, new CTWebRequest.JSONListener<T>(answerClass) {
            @Override
            public void onAnswer(T answer) {
                onAnswer.onAnswer(answer);
            }

            @Override
            public void onError(String message, int statusCode) {
                onError.onError(message, statusCode);
            }
        });
    }

    /**
     * These are the answer shapes Gson reads from the service's JSON. Fields are matched by name,
     * and missing ones keep their defaults: false, null or 0.
     */
    private static class ValidationAnswer {
        boolean valid;
        String reason;
        CTPatronAccount patron;
    }

    private static class CheckoutsAnswer {
        List<CTCheckoutItem> items;
        double totalFines;
    }

    private static class HoldsAnswer {
        List<CTHoldItem> items;
    }

    private static class ResultAnswer {
        boolean success;
        String message;
    }
}
