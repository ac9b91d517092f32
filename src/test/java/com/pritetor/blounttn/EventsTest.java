/*
 * Tests the events list in EventActivity and the details screen CTEventDetailsActivity. The list
 * covers the initial six events, the branch limit, term search and the error path. Rows are
 * rendered through the adapter itself and compared as "title | date and time | location type"
 * strings. The details tests build their screens from events read out of
 * stubs/server/data/events.json. They check the Register link and the ACTION_EDIT calendar intent,
 * including its begin and end times in milliseconds.
 */
package com.pritetor.blounttn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritetor.cteventsmanager.CTEvent;

import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The events search and an event's details. */
public class EventsTest extends AppTest {

    /**
     * getView with a null convertView builds a fresh row for each position, so every row is read
     * whether or not the ListView has laid it out.
     */
    private static List<String> rows(EventActivity events) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = events.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, events.listView);
            rows.add(text(row, R.id.eventTitle) + " | " + text(row, R.id.eventDateTime) + " | " + text(row, R.id.eventLocationType));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Waits for an exact count, which also covers the adapter being replaced after each new query.
     */
    private static void waitForRows(EventActivity events, int count) {
        waitFor(count + " events", () -> events.listView.getAdapter() != null && events.listView.getAdapter().getCount() == count);
    }

    @Test
    public void searchesLimitsByBranchAndOpensAnEvent() {
        EventActivity events = start(EventActivity.class);
        waitForRows(events, 6);
        assertEquals("Family Story Time | Monday, March 2, 2026 at 10:30 AM | Hazlet", rows(events).get(0));

        tap(events, "Limit by Branch");
        // Choosing the sixth entry of the branch list narrows the six events to two, and both of
        // them are at Hazlet.
        shadowOf(waitForDialog("Limit by Branch:")).clickOnItem(5);
        waitForRows(events, 2);
        assertEquals("Book Club: The Silent River | Thursday, March 5, 2026 at 7:00 PM | Hazlet", rows(events).get(1));

        events.txtSearchTerms.setText("river");
        tap(events, "Search");
        waitForRows(events, 1);
        // The separator is a regex, so the pipe is escaped; element 0 is the title.
        assertEquals("Book Club: The Silent River", rows(events).get(0).split(" \\| ")[0]);

        // The click listener is given position 0 and no view, so it must work from the position
        // alone.
        events.listView.performItemClick(null, 0, 0);
        Intent details = nextStarted(events);
        assertEquals(CTEventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Hazlet", new Gson().fromJson(details.getStringExtra("CHOSENEVENT"), CTEvent.class).library);
    }

    @Test
    public void serviceDownShowsError() {
        EventActivity events = start(EventActivity.class);
        waitForRows(events, 6);
        // After the list has loaded, switching to API version "v9" makes the next search end in an
        // Error dialog.
        events.eventManager.setAPIVersion("v9", "blounttn");
        tap(events, "Search");
        waitForDialog("Error");
    }

    /** Opens the details of the stand-in's event at this index. */
    private static CTEventDetailsActivity details(int index) throws Exception {
        // The relative path resolves against the working directory, so the tests must run from the
        // folder that holds stubs.
        CTEvent[] all = new Gson().fromJson(new FileReader("stubs/server/data/events.json"), CTEvent[].class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CTEventDetailsActivity.class);
        return start(CTEventDetailsActivity.class, intent.putExtra("CHOSENEVENT", new Gson().toJson(all[index])));
    }

    /**
     * The expected begin time is parsed in the JVM's default time zone, so it only matches if the
     * screen reads event times in that same zone. The intent is returned for further extra checks.
     */
    private static Intent addToCalendar(CTEventDetailsActivity details, String start, long end) throws Exception {
        tap(details, "Add to calendar");
        Intent calendar = nextStarted(details);
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals(new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(start).getTime(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(end, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        return calendar;
    }

    @Test
    public void detailsWithoutSignupAddToCalendar() throws Exception {
        CTEventDetailsActivity details = details(0);
        assertEquals("Family Story Time", text(details.getWindow().getDecorView(), R.id.eventTitle));
        assertEquals("Stories, songs and rhymes for children up to age 5 and their grown-ups.", text(details.getWindow().getDecorView(), R.id.eventDetails));
        assertEquals("Monday, March 2, 2026", text(details.getWindow().getDecorView(), R.id.eventDate));
        assertEquals("10:30 AM", text(details.getWindow().getDecorView(), R.id.eventTime));
        assertEquals(View.GONE, details.findViewById(R.id.btnRegister).getVisibility());

        // Event 0 has a readable end of 11:15, which becomes the end extra.
        long end = new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse("20260302T111500").getTime();
        Intent calendar = addToCalendar(details, "20260302T103000", end);
        assertEquals("Family Story Time", calendar.getStringExtra(Events.TITLE));
        assertEquals("Stories, songs and rhymes for children up to age 5 and their grown-ups.", calendar.getStringExtra(Events.DESCRIPTION));
        assertEquals("Children's Room - Hazlet", calendar.getStringExtra(Events.EVENT_LOCATION));
    }

    @Test
    public void signupOpensTheLinkAndAnUnreadableEndLastsFortyFiveMinutes() throws Exception {
        // Event 4 has a signup link, which makes Register visible and opens that link.
        CTEventDetailsActivity details = details(4);
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnRegister).getVisibility());
        tap(details, "Register");
        Intent register = nextStarted(details);
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        assertEquals("https://www.library.example/events/resume-workshop", register.getDataString());

        long start = new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse("20260309T140000").getTime();
        // When the end cannot be read, the end time is the start plus 45 × 60 × 1000 = 2,700,000
        // ms.
        Intent calendar = addToCalendar(details, "20260309T140000", start + 45 * 60 * 1000);
        assertEquals("Computer Lab - Headquarters", calendar.getStringExtra(Events.EVENT_LOCATION));

        // On a device without a calendar app the user is told so.
        shadowOf(app).checkActivities(true);
        tap(details, "Add to calendar");
        waitForDialog("Unable to Store Event. Do you have a calendar installed?");
    }
}
