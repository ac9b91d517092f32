/*
 * Exercises the catalog screens: search results with their covers, the filters screen,
 * NewItemsActivity, SearchMenuActivity's material buttons, term search and Scan ISBN, and
 * CTItemDetailsActivity for physical and digital items. The screens are linked by intents. An item
 * travels as Gson JSON under "ITEM", a material under "MATERIAL" and search terms under
 * "searchterm". Each test starts the next screen from the intent the previous one started. Service
 * answers arrive later, so results, covers, the details page and screens started after a lookup
 * are awaited with waitFor.
 */
package com.pritetor.blounttn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.pritetor.ctsearchmanager.CTSearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/** Catalog search, filters, new items, the search menu, item details and the bar's Scan ISBN. */
public class CatalogTest extends AppTest {

    /**
     * The action the scanner app's activity must answer for the camera route to be offered.
     */
    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    /**
     * nextStarted stays null until the lookup has answered. The one-element array lets the lambda
     * hand back the intent it found, because a lambda can only capture effectively final locals.
     */
    private static Intent waitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("a started screen", () -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    /**
     * Checks which screen the intent targets, then decodes its "ITEM" JSON; fields missing from
     * the JSON keep Gson's defaults.
     */
    private static CTSearchResult item(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return new Gson().fromJson(intent.getStringExtra("ITEM"), CTSearchResult.class);
    }

    /** The titles the list shows, once the search has answered. */
    private static List<String> titles(CTSearchCatalogActivity screen) {
        waitFor("results", () -> screen.listView.getAdapter() != null);
        // Robolectric does not lay out ListView children by itself; populateItems creates them so
        // getChildCount and getChildAt see the rows.
        shadowOf(screen.listView).populateItems();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < screen.listView.getChildCount(); i++) {
            titles.add(text(screen.listView.getChildAt(i), R.id.lblTitle));
        }
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Finds the labelled view inside the dialog's own decor view, then idles so the work the click
     * posts has run before the caller asserts.
     */
    private static void press(AlertDialog dialog, String label) {
        find(dialog.getWindow().getDecorView(), label).performClick();
        idle();
    }

    /**
     * Builds the details screen from a hand-written ITEM JSON, as a results tap would pass it.
     */
    private static CTItemDetailsActivity details(String json) {
        return start(CTItemDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), CTItemDetailsActivity.class).putExtra("ITEM", json));
    }

    @Test
    public void searchShowsRowsWithCoversAndATapOpensTheItem() {
        SearchCatalogActivity screen = start(SearchCatalogActivity.class);
        screen.txtSearchTerms.setText("tenn");
        tap(screen, "Search");

        // The expected order is the service's order for "tenn", not alphabetical.
        assertEquals(Arrays.asList("The Silent River", "A History of Example Town", "Tennessee Trails", "Voices of the River Valley"), titles(screen));
        View row = screen.listView.getChildAt(0);
        assertEquals(Arrays.asList("Book", "Harper, Lena", "Riverbend Press, 2024"),
                Arrays.asList(text(row, R.id.lblMaterial), text(row, R.id.lblAuthor), text(row, R.id.lblPublisher)));
        // The second row has no cover, so it keeps the bundled defaultcover. The first row's image
        // is replaced by a fetched bitmap 60 pixels wide once the download finishes.
        ImageView none = screen.listView.getChildAt(1).findViewById(R.id.coverImage);
        assertEquals(R.drawable.defaultcover, shadowOf(none.getDrawable()).getCreatedFromResId());
        ImageView cover = row.findViewById(R.id.coverImage);
        waitFor("the fetched cover", () -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 60);

        // The rows are laid out again before the click so that performItemClick finds position 1.
        shadowOf(screen.listView).populateItems();
        shadowOf(screen.listView).performItemClick(1);
        // Position 1 is "A History of Example Town", whose record id is r1003.
        CTSearchResult tapped = item(nextStarted(screen), CTItemDetailsActivity.class);
        assertEquals("r1003", tapped.recordId);
        assertEquals("A History of Example Town", tapped.title);
    }

    @Test
    public void searchReportsNoTermsNoResultsAndAServiceDown() {
        SearchCatalogActivity screen = start(SearchCatalogActivity.class);
        tap(screen, "Search");
        waitForDialog("No Search Terms");

        screen.txtSearchTerms.setText("zzzz");
        tap(screen, "Search");
        waitForDialog("No Results");

        // Switching the manager to API version "v9" must end in the Error dialog and leave the
        // list without an adapter, so no stale rows are shown.
        screen.catalogServicesManager.setAPIVersion("v9", "blounttn");
        screen.txtSearchTerms.setText("river");
        tap(screen, "Search");
        waitForDialog("Error");
        assertNull(screen.listView.getAdapter());
    }

    @Test
    public void filtersSearchAgainWithTheChosenMaterial() {
        SearchCatalogActivity screen = start(SearchCatalogActivity.class);
        View filter = screen.findViewById(R.id.imgFilter);
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        Intent open = nextStarted(screen);
        assertEquals(SearchFiltersActivity.class.getName(), open.getComponent().getClassName());

        SearchFiltersActivity filters = start(SearchFiltersActivity.class, open);
        filters.txtSearchTerms.setText("harper");
        shadowOf(filters.spnrMaterial).selectItemWithText("Audiobook");
        tap(filters, "Search");
        Intent search = nextStarted(filters);
        // Starting the search also finishes the filters screen, so Back does not return to it.
        assertTrue(filters.isFinishing());
        assertEquals("Audiobook", search.getStringExtra("MATERIAL"));

        SearchCatalogActivity results = start(SearchCatalogActivity.class, search);
        // The title is "SEARCH " followed by the material in upper case: "Audiobook" becomes
        // "SEARCH AUDIOBOOK".
        assertEquals("SEARCH AUDIOBOOK", results.lblTopTitle.getText().toString());
        assertEquals("harper", results.txtSearchTerms.getText().toString());
        // The terms "harper" narrowed to Audiobook leave only one title.
        assertEquals(Arrays.asList("Voices of the River Valley"), titles(results));
    }

    @Test
    public void newItemsListsTheNewItemsAtOnce() {
        HomeActivity home = start(HomeActivity.class);
        tap(home, "New Items");
        // The New Items button passes MATERIAL "New", and the list loads without any search terms.
        NewItemsActivity screen = start(NewItemsActivity.class, nextStarted(home));

        assertEquals("NEW ITEMS", screen.lblTopTitle.getText().toString());
        assertEquals(Arrays.asList("The Silent River", "Night at the Lighthouse", "Coding for Beginners", "Kids' Guide to Backyard Birds"), titles(screen));
    }

    @Test
    public void searchMenuOpensTheCatalogByMaterialOrTerms() {
        SearchMenuActivity menu = start(SearchMenuActivity.class);
        tap(menu, "Music CD");
        Intent byMaterial = nextStarted(menu);
        assertEquals("Music CD", byMaterial.getStringExtra("MATERIAL"));
        SearchCatalogActivity catalog = start(SearchCatalogActivity.class, byMaterial);
        assertEquals("SEARCH MUSIC CD", catalog.lblTopTitle.getText().toString());

        menu.txtSearchTerms.setText("river");
        tap(menu, "Search");
        Intent byTerms = nextStarted(menu);
        assertEquals(SearchCatalogActivity.class.getName(), byTerms.getComponent().getClassName());
        assertEquals("river", byTerms.getStringExtra("searchterm"));

        // Empty terms on the menu show a dialog, and nothing is started.
        menu.txtSearchTerms.setText("");
        tap(menu, "Search");
        waitForDialog("Invalid Search Terms");
        assertNull(nextStarted(menu));
    }

    @Test
    public void itemDetailsShowTheServicePageCollapseAndRequestWithAnAccount() {
        CTItemDetailsActivity screen = details("{\"recordId\":\"r1002\",\"title\":\"Gardening in the Mid-South\",\"isDigital\":false}");
        // The ITEM JSON carries no author, so finding "Cole, Marcus" proves the page was built
        // from the fetched record and loaded with loadDataWithBaseURL.
        waitFor("the details page", () -> shadowOf(screen.webView).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(screen.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h1>Gardening in the Mid-South</h1>") && page.contains("Cole, Marcus"));

        View content = screen.findViewById(R.id.layoutCellContent);
        ImageView arrow = screen.findViewById(R.id.imgArrow);
        // The first tap collapses the details and the second restores them, switching the arrow
        // between arrowdown and arrowup.
        screen.findViewById(R.id.layoutDetails).performClick();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(R.drawable.arrowdown, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        // Collapsed, the request bar sits under the details, no longer pinned to the bottom.
        RelativeLayout.LayoutParams placed = (RelativeLayout.LayoutParams) screen.findViewById(R.id.layoutRequest).getLayoutParams();
        assertEquals(R.id.layoutDetails, placed.getRule(RelativeLayout.BELOW));
        // getRule returns 0 for a rule that is not set, so this shows the bottom pinning was
        // removed.
        assertEquals(0, placed.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        screen.findViewById(R.id.layoutDetails).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(R.drawable.arrowup, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        assertEquals("REQUEST ITEM", screen.lblActionTitle.getText().toString());
        View request = screen.findViewById(R.id.layoutRequest);
        request.performClick();
        // With no account stored, Request offers Configure, which opens CTAccountSetupActivity.
        press(waitForDialog("No Accounts Configured"), "Configure");
        assertEquals(CTAccountSetupActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // Once an account exists, the same tap opens CTRequestItemActivity for the item's own
        // record id.
        storeAccount("Avery Sample", "2019100123", "1111");
        request.performClick();
        assertEquals("r1002", item(nextStarted(screen), CTRequestItemActivity.class).recordId);
    }

    @Test
    public void digitalItemOpensItsOnlineContent() {
        // isDigital true switches the action to "VIEW ONLINE CONTENT", which opens the item's link
        // with ACTION_VIEW.
        CTItemDetailsActivity screen = details("{\"recordId\":\"r1006\",\"isDigital\":true,\"link\":\"https://www.library.example/ebooks/r1006\"}");
        assertEquals("VIEW ONLINE CONTENT", screen.lblActionTitle.getText().toString());
        screen.findViewById(R.id.layoutRequest).performClick();
        Intent view = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.library.example/ebooks/r1006"), view.getData());
    }

    private static void enterIsbn(String isbn) {
        AlertDialog dialog = waitForDialog("Enter ISBN");
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(isbn);
        press(dialog, "Search");
    }

    @Test
    public void scanIsbnWithoutACameraLooksUpAnEnteredIsbn() {
        SearchMenuActivity screen = start(SearchMenuActivity.class);
        tap(screen, "Scan ISBN");
        enterIsbn("9781930001052");
        assertEquals("Tennessee Trails", item(waitStarted(screen), CTItemDetailsActivity.class).title);

        tap(screen, "Scan ISBN");
        enterIsbn("9780000000000");
        // An unknown ISBN is named in the message, and no details screen starts.
        assertEquals("No item with ISBN 9780000000000 was found.", message(waitForDialog("Unable to Find ISBN")));
        assertNull(nextStarted(screen));
    }

    @Test
    public void scanIsbnWithACameraUsesTheScannerApp() throws Exception {
        // Both the camera feature and an activity answering SCAN with CATEGORY_DEFAULT are needed;
        // implicit starts resolve only activities with the default category.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        packages.addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter(SCAN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(scanner, filter);

        SearchMenuActivity screen = start(SearchMenuActivity.class);
        tap(screen, "Scan ISBN");
        press(waitForDialog("Scan ISBN"), "Use Camera");
        // The one start is recorded both as a for-result start and as a plain started intent, and
        // each record is read here once.
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SCAN, nextStarted(screen).getAction());
        assertEquals(scanner.getPackageName(), scan.intent.getPackage());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        // The result is matched to the scan request, and ISBN 9781930001014 must resolve to record
        // r1001.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "9781930001014"));
        assertEquals("r1001", item(waitStarted(screen), CTItemDetailsActivity.class).recordId);
    }
}
