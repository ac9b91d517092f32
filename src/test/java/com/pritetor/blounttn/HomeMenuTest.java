/*
 * Checks navigation from HomeActivity and from the bottom bar that other screens share. tapFor
 * pairs a button label with the screen it must start, and assertPages pairs labels with page keys.
 * Tennessee Reads switches to Libby when a launcher activity for it is installed. Home clears the
 * back stack down to HomeActivity. Contact builds its call, email and text choices from
 * currentLibrary. The last test turns on Robolectric's activity checking so that a missing dialer
 * shows a toast.
 */
package com.pritetor.blounttn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The home menu, and the bottom bar's Home, Account, Contact and Website. */
public class HomeMenuTest extends AppTest {

    @Test
    public void homeButtonsOpenTheirScreensAndPages() {
        HomeActivity home = start(HomeActivity.class);
        tapFor(home, "Account", AccountMenuActivity.class);
        tapFor(home, "Library Information", LibraryInformationActivity.class);
        tapFor(home, "Search Catalog", SearchCatalogActivity.class);
        tapFor(home, "Services", ServicesInformationActivity.class);
        tapFor(home, "Digital Downloads", DigitalDownloadsActivity.class);
        tapFor(home, "Online Resources", OnlineResourcesActivity.class);
        // New Items is the one home button that also passes a material, "New".
        assertEquals("New", tapFor(home, "New Items", NewItemsActivity.class).getStringExtra("MATERIAL"));
        // Labels and page keys alternate: Events opens libraryCalendar, Book a Room opens
        // bookARoom and Tennessee Reads opens tennesseeReads.
        assertPages(home, "Events", "libraryCalendar", "Book a Room", "bookARoom", "Tennessee Reads", "tennesseeReads");
    }

    /** Also Library Information's Tennessee Reads, which has its own copy of the Libby check. */
    @Test
    public void tennesseeReadsOpensLibbyWhenItIsInstalled() {
        // Libby only counts as installed when its package has an activity with a MAIN/LAUNCHER
        // filter; without it, Tennessee Reads opens its page as in the first test.
        ComponentName libby = new ComponentName("com.overdrive.mobile.android.libby", "com.overdrive.mobile.android.libby.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(libby);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(libby, launcher);

        for (Class<? extends Activity> screen : List.of(HomeActivity.class, LibraryInformationActivity.class)) {
            Activity activity = start(screen);
            tap(activity, "Tennessee Reads");
            // The screen's name is the assertion message, so a failure shows which of the two
            // screens went wrong.
            assertEquals(screen.getSimpleName(), libby, nextStarted(activity).getComponent());
        }
    }

    @Test
    public void bottomBarGoesHomeToTheAccountMenuAndToTheWebsite() {
        Activity screen = start(ServicesInformationActivity.class);
        tap(screen, "Home");
        Intent home = nextStarted(screen);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing HomeActivity and drops the screens above
        // it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        tapFor(screen, "Account", AccountMenuActivity.class);
        // Website is paired with an empty page key.
        assertPages(screen, "Website", "");

        Robolectric.buildActivity(ServicesInformationActivity.class).setup().destroy();
        // Destroying a freshly set-up screen must leave exactly one unbound connection recorded,
        // so a service bound during setup is released on destroy.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void contactDialsAPickedNumberOrMailsOrTextsTheLibrary() throws Exception {
        CTBaseActivity screen = start(ServicesInformationActivity.class);
        screen.currentLibrary.emails.put("main", "ask-us@library.example");
        screen.currentLibrary.smsNumber = "5550100300";
        screen.currentLibrary.smsTextCode = "LIBRARY";
        tap(screen, "Contact");
        AlertDialog contact = waitForDialog("Contact the Library");
        // Each choice is offered because the library has at least one phone number, an email under
        // "main" and an SMS number.
        assertArrayEquals(new CharSequence[] {"Call Us", "Email Us", "Text Us"}, shadowOf(contact).getItems());
        shadowOf(contact).clickOnItem(0);
        AlertDialog numbers = waitForDialog("Select Phone Number");
        // The phone picker lists the keys "main" and "branch" in that order; picking "branch"
        // dials 5550100200.
        assertArrayEquals(new CharSequence[] {"main", "branch"}, shadowOf(numbers).getItems());
        shadowOf(numbers).clickOnItem(1);
        Intent dial = nextStarted(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel://5550100200"), dial.getData());

        tap(screen, "Contact");
        shadowOf(waitForDialog("Contact the Library")).clickOnItem(1);
        // Email goes through a chooser whose wrapped intent is a SENDTO mailto: addressed to the
        // "main" email.
        Intent chooser = nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("ask-us@library.example", mail.getData().getSchemeSpecificPart());

        tap(screen, "Contact");
        shadowOf(waitForDialog("Contact the Library")).clickOnItem(2);
        Intent text = nextStarted(screen);
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals(Uri.parse("smsto:5550100300"), text.getData());
        // The text code goes into the message body under "sms_body", and the number into the
        // smsto: URI.
        assertEquals("LIBRARY", text.getStringExtra("sms_body"));

        // Without a dialer, a picked number and the single "main" number both say so.
        shadowOf(app).checkActivities(true);
        tap(screen, "Contact");
        shadowOf(waitForDialog("Contact the Library")).clickOnItem(0);
        shadowOf(waitForDialog("Select Phone Number")).clickOnItem(0);
        assertEquals("You have no phone dialer installed.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        screen.currentLibrary.phones.remove("branch");
        // With only one number left, onDial is called directly, and no picker dialog comes between
        // it and the dialer attempt.
        screen.onDial(null);
        assertEquals("You have no phone dialer installed.", ShadowToast.getTextOfLatestToast());
    }
}
