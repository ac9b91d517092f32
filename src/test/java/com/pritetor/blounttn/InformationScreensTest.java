/*
 * Covers the information screens: LibraryInformationActivity, HoursActivity, the services, digital
 * downloads and online resources menus, DatabaseActivity and the department screens. Buttons are
 * checked by label, either against page keys with assertPages or against the screen and extras
 * they start with tapFor. Directions turns the library's addresses into a Google Maps URL, and the
 * database list is filtered as terms are typed and on Search. A databases.json file in app storage
 * replaces the bundled list.
 */
package com.pritetor.blounttn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The information screens' pages, hours, directions, databases and departments. */
public class InformationScreensTest extends AppTest {

    /** The database names the list shows, as its rows render them. */
    private static List<String> rows(DatabaseActivity screen) {
        // getView with a null convertView renders each row afresh, so the names follow the
        // adapter's current filtered contents.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < screen.listView.getAdapter().getCount(); i++) {
            TextView name = screen.listView.getAdapter().getView(i, null, screen.listView).findViewById(R.id.databaseName);
            names.add(name.getText().toString());
        }
        return names;
    }

    @Test
    public void libraryInformationOpensItsPagesAndHours() throws Exception {
        LibraryInformationActivity screen = start(LibraryInformationActivity.class);
        // Labels and page keys alternate; for example, Board of Trustees opens libraryBoard.
        assertPages(screen, "General Information", "generalInformation", "Library Departments", "libraryDepartments",
                "Bookmark Cafe", "bookmarkCafe", "Board of Trustees", "libraryBoard",
                "Library Foundation", "libraryFoundation", "Friends", "friends", "Teens", "teensInformation",
                "Children", "childrensInformation", "Tennessee Reads", "tennesseeReads");
        tapFor(screen, "Locations & Hours", HoursActivity.class);

        // A single address must be keyed "main"; under another key, Directions opens nothing.
        screen.currentLibrary.addresses = new JSONObject().put("east", "200 East Avenue");
        tap(screen, "Directions");
        assertNull(nextStarted(screen));
    }

    @Test
    public void hoursOfferEachAddressForDirectionsAndHolidayHours() {
        Activity screen = start(HoursActivity.class);
        tap(screen, "Directions");
        AlertDialog addresses = waitForDialog("Select Address");
        // Addresses are offered by key. Picking "east" builds a maps URL whose destination is the
        // address plus the town and state, URL-encoded, so spaces become %20 and commas %2C.
        assertArrayEquals(new CharSequence[] {"main", "east"}, shadowOf(addresses).getItems());
        shadowOf(addresses).clickOnItem(1);
        Intent maps = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?daddr=200%20East%20Avenue%2C%20Example%20Town%2C%20TN",
                maps.getData().toString());
        assertPages(screen, "Holiday Hours", "holidayClosings");
    }

    @Test
    public void servicesAndDigitalDownloadsOpenTheirPages() {
        assertPages(start(ServicesInformationActivity.class), "Book a Room", "bookARoom",
                "Book a Librarian", "bookALibrarian", "Wireless Printing", "wirelessPrinting");
        assertPages(start(DigitalDownloadsActivity.class), "Hoopla", "hoopla", "Flipster", "flipster",
                "OverDrive", "overdrive", "Kanopy", "kanopy", "BiblioBoard", "biblioboard",
                "OneClickdigital", "oneClickDigital", "EBSCO eBooks", "ebscoEbooks");
    }

    @Test
    public void onlineResourcesOpenTheirPagesAndDatabasesBySubject() {
        Activity screen = start(OnlineResourcesActivity.class);
        assertPages(screen, "History", "history", "eLibrary", "eLibrary", "Job Resources", "jobResources",
                "Continuing Education", "continuingEducation", "Special Services", "specialServices",
                "Teen Resources", "teenResources", "Children's Resources", "childrensResources",
                "All About Business", "aboutBusiness");
        for (String subject : new String[] {"History", "Business", "Genealogy"}) {
            // Each subject button passes its subject as "QUERY", and All Databases passes none.
            assertEquals(subject, tapFor(screen, subject + " Databases", DatabaseActivity.class).getStringExtra("QUERY"));
        }
        assertFalse(tapFor(screen, "All Databases", DatabaseActivity.class).hasExtra("QUERY"));
    }

    @Test
    public void databasesAreListedBySubjectFilteredAsTypedAndOpened() {
        DatabaseActivity all = start(DatabaseActivity.class);
        // Without a query the title is "RESEARCH"; with one, the title is the query as given, for
        // example "Business".
        assertEquals("RESEARCH", all.lblTopTitle.getText().toString());
        assertEquals(List.of("Local History Archive", "World History Online", "Small Business Center",
                "Company Directory", "Family Roots", "Cemetery Records Index"), rows(all));
        // The list filters as text is typed, without tapping Search.
        all.txtSearchTerms.setText("Directory");
        assertEquals(List.of("Company Directory"), rows(all));
        // "CENSUS" does not appear in any title, yet it finds Family Roots, so matching ignores
        // case and looks beyond the title.
        all.txtSearchTerms.setText("CENSUS");
        assertEquals(List.of("Family Roots"), rows(all));
        // "genealogy" with Search gives the two Genealogy databases.
        all.txtSearchTerms.setText("genealogy");
        tap(all, "Search");
        assertEquals(List.of("Family Roots", "Cemetery Records Index"), rows(all));
        // The branch limit is an events feature and stays hidden here.
        assertFalse(find(all.getWindow().getDecorView(), "Limit by Branch").isShown());
        // Position 1 of the filtered list is Cemetery Records Index, and tapping it opens that
        // database's link.
        all.listView.performItemClick(null, 1, 1);
        assertEquals(Uri.parse("https://www.library.example/db/cemetery-records-index"), nextStarted(all).getData());
        // Clearing the terms brings back all six databases.
        all.txtSearchTerms.setText("");
        assertEquals(6, rows(all).size());

        DatabaseActivity business = start(DatabaseActivity.class,
                new Intent(app, DatabaseActivity.class).putExtra("QUERY", "Business"));
        assertEquals("Business", business.lblTopTitle.getText().toString());
        assertEquals(List.of("Small Business Center", "Company Directory"), rows(business));
    }

    @Test
    public void aDatabaseListInAppStorageReplacesTheBundledOne() throws Exception {
        // MODE_PRIVATE writes into the app's private files directory and overwrites any existing
        // file of that name; the screen then shows only the stored entry.
        try (OutputStream out = app.openFileOutput("databases.json", Context.MODE_PRIVATE)) {
            out.write(("[{\"title\": \"Stored Atlas\", \"subjects\": \"History\", \"description\": \"Maps.\",\n"
                    + "\"link\": \"https://www.library.example/db/stored-atlas\"}]").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(List.of("Stored Atlas"), rows(start(DatabaseActivity.class)));
    }

    @Test
    public void departmentsShowTheirTitleAndTheCafeItsMenus() {
        // The department screen's title is set in upper case.
        assertEquals("LIBRARY DEPARTMENTS", start(LibraryDepartmentsActivity.class).lblTopTitle.getText().toString());
        // The cafe screen offers two pages: Menu opens menu and Catering Menu opens cateringMenu.
        assertPages(start(BookmarkCafeActivity.class), "Menu", "menu", "Catering Menu", "cateringMenu");
    }
}
