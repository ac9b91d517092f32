/*
 * Exercises storing, choosing and showing patron accounts. This covers the refresh when the
 * application is created, the Card button and the account menu, setup with validation, the account
 * list with removal, the digital card with its art and scannable barcode, and the beacon opt-in
 * preference. Accounts go through the shared CTAccountManager, which keeps them as JSON under the
 * accounts key of its preferences, and tests read that raw text to see what was saved. Where two
 * accounts are stored, screens ask with a Pick an account dialog and open the chosen account with
 * its JSON in CHOSENACCOUNT.
 */
package com.pritetor.blounttn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import org.junit.Test;

/** Accounts (refresh at start, the bar's Card button, menu, setup, listing, card) and beacon opt-in. */
public class AccountsTest extends AppTest {

    /** Patrons of stubs/server/data/patrons.json: name, barcode, password, expiry, home library. */
    private static final String[][] PATRONS = {
            {"Avery Sample", "2019100123", "1111", "2027-06-30", "Main Library"},
            {"Jordan Example", "1400000001", "2222", "2026-11-15", "East Branch"},
            {"Casey Placeholder", "1600000002", "3333", "2028-03-01", "Main Library"}};

    /**
     * Expiry and home library are set after storeAccount has run, so an Intent built from this
     * object carries all five fields of the PATRONS row.
     */
    private CTPatronAccount store(int i) {
        CTPatronAccount patron = storeAccount(PATRONS[i][0], PATRONS[i][1], PATRONS[i][2]);
        patron.expirationDate = PATRONS[i][3];
        patron.homeLibrary = PATRONS[i][4];
        return patron;
    }

    private String storedAccounts() {
        // Returns the raw JSON text, or an empty string when nothing is stored, so contains checks
        // work even before any save.
        return app.getSharedPreferences("CTAccountManager", Context.MODE_PRIVATE).getString("accounts", "");
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertNotNull("nothing opened for " + screen.getSimpleName(), intent);
        // Only the target class name is compared here; callers check the extras themselves.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startRefreshesStoredAccountsFromTheService() {
        // A wrong name paired with a real barcode and password lets the test see the refresh
        // replace it with the service's record.
        storeAccount("Stale Name", PATRONS[0][1], PATRONS[0][2]);
        // Calling onCreate again reruns the application's start work; the refresh finishes in the
        // background, so the test polls the stored text.
        app.onCreate();
        waitFor("the refreshed account", () -> storedAccounts().contains("\"name\":\"Avery Sample\""));
        assertTrue(storedAccounts().contains("\"expirationDate\":\"2027-06-30\""));
        assertEquals("Avery Sample", CTAccountManager.sharedInstance(app).getAllStoredAccounts().get(0).name);
    }

    @Test
    public void barCardButtonOpensTheChosenAccountsCard() {
        LibraryInformationActivity screen = start(LibraryInformationActivity.class);
        tap(screen, "Card");
        // With no accounts, the Card button shows a dialog and starts nothing.
        waitForDialog("No Accounts Configured").dismiss();
        assertNull(nextStarted(screen));

        store(0);
        tap(screen, "Card");
        Intent card = nextStarted(screen);
        assertOpens(CTDigitalLibraryCardActivity.class, card);
        assertEquals(PATRONS[0][1], new Gson().fromJson(card.getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class).barcode);
        // Opened without a chosen account, the card shows the first stored one.
        assertEquals(PATRONS[0][1], text(start(CTDigitalLibraryCardActivity.class), R.id.lblBarcode));

        // A second account makes the Card button ask; item 1 is the second stored account, so that
        // account's card must open.
        store(1);
        tap(screen, "Card");
        shadowOf(waitForDialog("Pick an account")).clickOnItem(1);
        card = nextStarted(screen);
        assertOpens(CTDigitalLibraryCardActivity.class, card);
        // Starting the card from the captured Intent checks that the card screen reads the chosen
        // account's JSON.
        Activity shown = start(CTDigitalLibraryCardActivity.class, card);
        assertEquals("Jordan Example", text(shown, R.id.lblName));
        assertEquals("1400000001", text(shown, R.id.lblBarcode));
    }

    @Test
    public void accountMenuButtonsOpenTheirScreens() {
        AccountMenuActivity menu = start(AccountMenuActivity.class);
        String[] perAccount = {"Digital Library Card", "View My Record", "Checkouts", "Holds"};
        Class<?>[] screens = {DigitalLibraryCardActivity.class, CTAccountItemsChoiceActivity.class,
                CTManageAccountItemsActivity.class, CTManageAccountItemsActivity.class};
        Object[] types = {null, null, CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS,
                CTManageAccountItemsActivity.ManageAccountType.HOLDS};
        // Every per-account button must refuse with the no-accounts dialog while none are stored.
        for (String label : perAccount) {
            tap(menu, label);
            waitForDialog("No Accounts Configured").dismiss();
            assertNull(label, nextStarted(menu));
        }

        tap(menu, "Interlibrary Loan");
        assertEquals("https://www.county.example/678/Interlibrary-Loan", nextStarted(menu).getDataString());
        // These buttons need no account, so they are checked before any account is stored.
        String[] plain = {"Account Setup", "Add Additional Account", "Get a Card", "Beacon Settings"};
        Class<?>[] plainScreens = {AccountSetupActivity.class, CTAccountListingActivity.class, CardFormActivity.class,
                BeaconOptinActivity.class};
        for (int i = 0; i < plain.length; i++) {
            tap(menu, plain[i]);
            assertOpens(plainScreens[i], nextStarted(menu));
        }

        // One account opens at once; several ask, and the choice is the one that opens.
        for (int accounts = 1; accounts <= 2; accounts++) {
            // For accounts = 2, the dialog's item 1 is the newly stored account, so the expected
            // barcode is PATRONS[1][1].
            store(accounts - 1);
            for (int i = 0; i < perAccount.length; i++) {
                tap(menu, perAccount[i]);
                if (accounts > 1) {
                    shadowOf(waitForDialog("Pick an account")).clickOnItem(1);
                }
                Intent opened = nextStarted(menu);
                assertOpens(screens[i], opened);
                CTPatronAccount chosen = new Gson().fromJson(opened.getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);
                assertEquals(perAccount[i], PATRONS[accounts - 1][1], chosen.barcode);
                // Only the Checkouts and Holds buttons set RequestType; for the card and record
                // screens the extra must be absent, hence the null entries.
                assertEquals(perAccount[i], types[i], opened.getSerializableExtra("RequestType"));
            }
        }
    }

    @Test
    public void accountSetupStoresOnlyAValidatedAccount() {
        AccountSetupActivity setup = start(AccountSetupActivity.class);
        EditText barcode = setup.findViewById(R.id.txtBarcode);
        EditText password = setup.findViewById(R.id.txtPassword);
        tap(setup, "Validate");
        // An empty barcode is refused with a dialog.
        waitForDialog("No Barcode Provided").dismiss();

        barcode.setText(PATRONS[0][1]);
        // A known barcode with a wrong password gets the invalid-information answer.
        password.setText("9999");
        tap(setup, "Validate");
        AlertDialog invalid = waitForDialog("Invalid Information");
        assertEquals("Invalid barcode or password.", message(invalid));
        invalid.dismiss();

        password.setText(PATRONS[0][2]);
        CTAccountManager manager = CTAccountManager.sharedInstance(app);
        // An unknown API version makes validation fail with Error; the version is then set back to
        // v1 for the successful run.
        manager.setAPIVersion("v9", "blounttn");
        tap(setup, "Validate");
        waitForDialog("Error").dismiss();
        // A count of zero shows that a failed validation stores no account.
        assertEquals(0, manager.numberOfAccounts());

        manager.setAPIVersion("v1", "blounttn");
        tap(setup, "Validate");
        AlertDialog success = waitForDialog("Success");
        assertEquals("Avery Sample", manager.getAllStoredAccounts().get(0).name);
        // The stored JSON holds the home library, which was never typed, so setup saves the
        // service's full record.
        assertTrue(storedAccounts().contains("\"homeLibrary\":\"Main Library\""));
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing the success dialog's positive button closes the setup screen.
        assertTrue(setup.isFinishing());
    }

    @Test
    public void accountListShowsAccountsAndRemovesOne() {
        store(0);
        store(1);
        CTAccountListingActivity listing = start(CTAccountListingActivity.class);
        ListView list = listing.findViewById(R.id.listView);
        // populateItems creates the row views, which Robolectric does not otherwise lay out.
        shadowOf(list).populateItems();
        for (String shown : new String[] {"Jordan Example", "Expires: 2026-11-15", "Barcode: 1400000001",
                "Home Library: East Branch"}) {
            // Row 1 shows the second stored account, so the rows follow storage order.
            assertNotNull(shown, find(list.getChildAt(1), shown));
        }
        tap(listing, "Add Account");
        assertOpens(AccountSetupActivity.class, nextStarted(listing));

        // Removing row 0 must delete the first account both from the list and from the stored
        // JSON, which is checked by barcode.
        list.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertNotNull(find(list.getChildAt(0), "Jordan Example"));
        assertFalse(storedAccounts().contains(PATRONS[0][1]));
        assertTrue(storedAccounts().contains(PATRONS[1][1]));
    }

    private static void assertCard(Activity card, int patron) throws Exception {
        // Index i of this array is the card art expected for PATRONS row i.
        int[] art = {R.drawable.default_card, R.drawable.lighthouse_card, R.drawable.alt_card};
        assertEquals(PATRONS[patron][0], text(card, R.id.lblName));
        assertEquals(PATRONS[patron][1], text(card, R.id.lblBarcode));
        assertEquals("Expires: " + PATRONS[patron][3], text(card, R.id.lblExpiration));
        ImageView cardArt = card.findViewById(R.id.imgLibraryCard);
        // getCreatedFromResId reports which drawable resource the ImageView was given.
        assertEquals(art[patron], shadowOf(cardArt.getDrawable()).getCreatedFromResId());
        Bitmap bars = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.imgBarcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bars.getWidth() * bars.getHeight()];
        // getPixels copies ARGB values row by row with a stride equal to the width, the layout
        // RGBLuminanceSource reads; decoding with the Code 128 reader proves the image scans back
        // to the barcode.
        bars.getPixels(pixels, 0, bars.getWidth(), 0, 0, bars.getWidth(), bars.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bars.getWidth(), bars.getHeight(), pixels)));
        assertEquals(PATRONS[patron][1], new Code128Reader().decode(image).getText());
    }

    private static void swipeLeft(View area, long time) {
        // A drag of 350 pixels from right to left at one height, over 100 ms, makes a leftward
        // swipe; each call's own start time keeps the gestures apart.
        area.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 400, 100, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 250, 100, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 50, 100, 0));
        idle();
    }

    @Test
    public void digitalCardShowsTheAccountAndSwipesToTheNext() throws Exception {
        CTPatronAccount[] patrons = {store(0), store(1), store(2)};
        Activity card = null;
        // Cards are started from last to first, so the loop ends with the first patron's card on
        // screen and the swipes begin from index 0.
        for (int i = patrons.length - 1; i >= 0; i--) {
            card = start(DigitalLibraryCardActivity.class, new Intent(app, DigitalLibraryCardActivity.class)
                    .putExtra("CHOSENACCOUNT", new Gson().toJson(patrons[i])));
            assertCard(card, i);
        }
        for (int swipe = 1; swipe <= 3; swipe++) {
            swipeLeft(card.findViewById(R.id.swipeArea), swipe * 1000L);
            // Each left swipe moves to the next stored account and wraps around: swipes 1, 2 and 3
            // show patrons 1, 2 and 0, since 3 % 3 is 0.
            assertCard(card, swipe % 3);
        }
    }

    @Test
    public void beaconOptinAnswersAreStored() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        BeaconOptinActivity first = start(BeaconOptinActivity.class);
        // Before any answer is stored the screen has no bottom toolbar; once BEACONS_ENABLED has
        // been set, the same screen shows one.
        assertNull(first.findViewById(R.id.bottomToolbar));
        tap(first, "Privacy Policy");
        assertEquals("http://www.library.example/204/About-Us", nextStarted(first).getDataString());
        tap(first, "Enable");
        assertTrue(preferences.getBoolean("BEACONS_ENABLED", false));
        Intent home = nextStarted(first);
        assertOpens(HomeActivity.class, home);
        // CLEAR_TOP brings an existing home screen forward and removes the screens above it, so
        // the opt-in screen does not stay in the back stack.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        BeaconOptinActivity later = start(BeaconOptinActivity.class);
        assertNotNull(later.findViewById(R.id.bottomToolbar));
        tap(later, "Disable");
        assertFalse(preferences.getBoolean("BEACONS_ENABLED", true));
        // The default of true in the check above proves that false was stored; Disable then opens
        // nothing and only closes the screen.
        assertNull(nextStarted(later));
        assertTrue(later.isFinishing());
    }
}
