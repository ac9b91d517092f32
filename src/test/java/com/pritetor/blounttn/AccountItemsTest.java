/*
 * Drives the screen that chooses between checkouts and holds, the checkout and hold lists with
 * renewing and cancelling, and the request screen that places reserves. Each list is started with
 * the patron serialized by Gson into the CHOSENACCOUNT extra and the list kind in RequestType.
 * Rows are read only after the adapter reports the expected count, and row colors come from the
 * mainLayout background. Tests that change server-side state each use a different patron, so one
 * test's renewal, cancel or reserve never shifts another test's expected rows.
 */
package com.pritetor.blounttn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.pritetor.blounttn.CTManageAccountItemsActivity.ManageAccountType;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import org.junit.Test;

/**
 * Requests, the record choice, checkouts and holds. Each test that changes the stand-in's patrons
 * has a patron of its own: renewals Jordan, cancels Avery, requests Casey.
 */
public class AccountItemsTest extends AppTest {

    /**
     * Background of an overdue checkout row; selecting the row turns it GREY, and selecting it
     * again restores this color.
     */
    private static final int PINK = Color.parseColor("#FFB2B2");
    private static final int GREY = Color.parseColor("#CCCCCC");

    /**
     * The patron travels as Gson JSON and the list kind as a serializable enum, the same two
     * extras the choice screen is checked to send.
     */
    private CTManageAccountItemsActivity items(CTPatronAccount patron, ManageAccountType type) {
        return start(CTManageAccountItemsActivity.class, new Intent(app, CTManageAccountItemsActivity.class)
                .putExtra("CHOSENACCOUNT", new Gson().toJson(patron)).putExtra("RequestType", type));
    }

    /** Waits for the list to hold this many rows and returns row i. */
    private static View row(CTManageAccountItemsActivity screen, int rows, int i) {
        // Loading answers through the main looper, so this polls until the adapter is set and the
        // count matches; after a renewal or cancel the same check waits for the reloaded list.
        waitFor(rows + " rows", () -> screen.listView.getAdapter() != null && screen.listView.getCount() == rows);
        // Robolectric does not lay out the list, so its child views exist only after
        // populateItems; without it, getChildAt returns null.
        shadowOf(screen.listView).populateItems();
        return screen.listView.getChildAt(i);
    }

    private static void assertRow(View row, String title, String status, int color) {
        assertNotNull(title, find(row, title));
        assertNotNull(status, find(row, status));
        // Colors are compared as packed ARGB ints, so the row background must be a ColorDrawable
        // or the cast in color throws.
        assertEquals(title, color, color(row));
    }

    private static int color(View row) {
        return ((ColorDrawable) row.findViewById(R.id.mainLayout).getBackground()).getColor();
    }

    private static void select(CTManageAccountItemsActivity screen, View row, int position) {
        // The position is passed as both position and id, as a real tap on that row would; idle
        // lets the click handler's color change land before the caller reads it.
        screen.listView.performItemClick(row, position, position);
        idle();
    }

    @Test
    public void recordChoiceOpensItemsAndTheOnlineRecord() {
        CTAccountItemsChoiceActivity choice = start(CTAccountItemsChoiceActivity.class,
                new Intent(app, CTAccountItemsChoiceActivity.class)
                        .putExtra("CHOSENACCOUNT", new Gson().toJson(patron("Avery Sample", "2019100123", "1111"))));
        assertEquals("Avery Sample - 2019100123", choice.lblPatronName.getText().toString());
        for (ManageAccountType type : ManageAccountType.values()) {
            // The loop covers every enum value, so any value other than CHECKOUTS is tapped as
            // Holds.
            tap(choice, type == ManageAccountType.CHECKOUTS ? "Checkouts" : "Holds");
            Intent opened = nextStarted(choice);
            assertEquals(CTManageAccountItemsActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(type, opened.getSerializableExtra("RequestType"));
            assertEquals("2019100123", new Gson().fromJson(opened.getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class).barcode);
        }
        tap(choice, "View record online");
        assertEquals("https://www.library.example/opacAccount", nextStarted(choice).getDataString());
    }

    @Test
    public void checkoutsShowOverdueAndFinesAndRenewTheSelection() {
        CTManageAccountItemsActivity screen = items(patron("Jordan Example", "1400000001", "2222"), ManageAccountType.CHECKOUTS);
        View overdue = row(screen, 2, 0);
        assertEquals("Fines: $0.50", screen.lblFines.getText().toString());
        assertRow(overdue, "Birds of the Cumberland Plateau", "Due 2025-02-03 (overdue)", PINK);
        assertRow(row(screen, 2, 1), "Learning to Knit", "Due 2030-06-01", Color.WHITE);

        // Managing with nothing selected must be refused with a dialog.
        tap(screen, "Manage");
        waitForDialog("No Items Selected").dismiss();
        // The row is fetched again after the dialog because the list may have rebuilt its children
        // in the meantime.
        overdue = row(screen, 2, 0);
        // Three selects in turn: the first turns the row GREY, the second clears it back to PINK,
        // and the third selects it again for the renewal.
        select(screen, overdue, 0);
        assertEquals(GREY, color(overdue));
        select(screen, overdue, 0);
        assertEquals(PINK, color(overdue));
        select(screen, overdue, 0);
        tap(screen, "Manage");
        // The positive button of the Manage Items dialog renews the selection; in the holds test,
        // the dialog's first list item cancels instead.
        waitForDialog("Manage Items").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog done = waitForDialog("Manage Account");
        assertEquals("Renewed: Birds of the Cumberland Plateau (due 2025-02-17).", message(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing the result dialog reloads the account, so the fines and the row are read only
        // once the new total appears; the renewed item is no longer overdue and turns white.
        waitFor("the reloaded fines", () -> "Fines: $0.00".contentEquals(screen.lblFines.getText()));
        assertRow(row(screen, 2, 0), "Birds of the Cumberland Plateau", "Due 2025-02-17", Color.WHITE);

        // Credentials the service refuses: the load fails.
        items(patron("Jordan Example", "1400000001", "0000"), ManageAccountType.CHECKOUTS);
        // Only the error dialog is awaited; the screen that failed to load is not kept or checked
        // further.
        waitForDialog("Error");
    }

    @Test
    public void holdsShowReadyAndFrozenAndCancelTheSelection() {
        CTManageAccountItemsActivity screen = items(patron("Avery Sample", "2019100123", "1111"), ManageAccountType.HOLDS);
        // A ready hold gets a green background and a suspended one a blue one, and the suspended
        // row's status carries its queue position.
        assertRow(row(screen, 2, 0), "The Lighthouse Keeper's Daughter", "Ready for pickup at Main Library",
                Color.parseColor("#c6ffa1"));
        View frozen = row(screen, 2, 1);
        assertRow(frozen, "Gardening in Clay Soil", "Suspended (position 4)", Color.parseColor("#cfdeff"));
        // On the holds list, the fines label carries the reserve limit instead of a fine total.
        assertEquals("Limit of 3 Reserves.", screen.lblFines.getText().toString());

        select(screen, frozen, 1);
        tap(screen, "Manage");
        // clickOnItem picks entry 0 of the dialog's item list, which the result message below
        // shows is the cancel action.
        shadowOf(waitForDialog("Manage Items")).clickOnItem(0);
        AlertDialog done = waitForDialog("Manage Account");
        assertEquals("Cancelled: Gardening in Clay Soil.", message(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for exactly one row confirms that the reload dropped the cancelled hold and kept
        // the ready one.
        assertNotNull(find(row(screen, 1, 0), "The Lighthouse Keeper's Daughter"));
    }

    @Test
    public void requestPlacesAReserveForTheChosenAccountAndPlace() {
        // The item reaches the screen only as raw JSON in the ITEM extra, carrying recordId,
        // title, material and isDigital.
        String item = "{\"recordId\":\"r1002\",\"title\":\"Gardening in the Mid-South\",\"material\":\"Book\",\"isDigital\":false}";
        CTRequestItemActivity screen = start(CTRequestItemActivity.class,
                new Intent(app, CTRequestItemActivity.class).putExtra("ITEM", item));
        tap(screen, "Request");
        // With no stored accounts the request is refused with this message.
        assertEquals("You have no accounts configured.", message(waitForDialog("Error Requesting Item")));

        storeAccount("Jordan Example", "1400000001", "2222");
        CTPatronAccount casey = storeAccount("Casey Placeholder", "1600000002", "3333");
        // The screen is started again so its account and location spinners are filled from the two
        // accounts now stored.
        screen = start(CTRequestItemActivity.class,
                new Intent(app, CTRequestItemActivity.class).putExtra("ITEM", item));
        Spinner places = screen.spnrLocation;
        assertEquals(2, places.getCount());
        assertEquals("Main Library", places.getItemAtPosition(0));
        assertEquals("East Branch", places.getItemAtPosition(1));
        // Index 1 of the accounts spinner is the second stored account, so the reserve must go to
        // that patron and not the first.
        screen.spnrAccounts.setSelection(1);
        places.setSelection(1);

        tap(screen, "Request");
        AlertDialog answer = waitForDialog("Request Successful");
        assertEquals("Gardening in the Mid-South is on reserve for you, for pickup at East Branch.", message(answer));
        answer.dismiss();
        // The same request for the same account is repeated and must be rejected as a duplicate.
        tap(screen, "Request");
        answer = waitForDialog("Unable to Request");
        assertEquals("You already have a reserve on Gardening in the Mid-South.", message(answer));
        answer.dismiss();
        // The manager is a shared instance, so this unknown version holds for every later call in
        // this test, and the next request fails with the version named in the message.
        CTAccountManager.sharedInstance(app).setAPIVersion("v9", "blounttn");
        tap(screen, "Request");
        assertEquals("Unknown API version v9", message(waitForDialog("Error Requesting Item")));

        // The reserve is the chosen account's, at the chosen place.
        assertRow(row(items(casey, ManageAccountType.HOLDS), 3, 2), "Gardening in the Mid-South",
                "Waiting (position 1), pickup at East Branch", Color.WHITE);
    }
}
