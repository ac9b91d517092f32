/*
 * Shows one event handed over as JSON under the "CHOSENEVENT" intent extra, decoded with Gson into
 * a CTEvent that the activity keeps. onCreate puts the event layout into the shared main layout's
 * stub before the base onCreate runs. It then fills the labels and shows the register button only
 * for events that allow signup. The two view handlers both read that stored event and log a
 * "user_interaction" analytics event first. One opens the event's link in a browser; the other
 * hands start, end, title, summary and location to a calendar editor through an ACTION_EDIT
 * intent.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * Displays details about a chosen event. Also allows for registration online or saving the event to a calendar.
 */
public class CTEventDetailsActivity extends CTBaseActivity {
    /**
     * Set once in onCreate and read by both handlers, so they rely on onCreate having decoded an
     * event.
     */
    CTEvent chosenEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set and the stub replaced before super.onCreate, so the base class's
        // onCreate already sees the inflated event views.
        setContentView(R.layout.activity_main);
        screenName = "EVENT DETAILS";

        //Inflate our custom layout
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_eventdetails);
        stub.inflate();

        super.onCreate(savedInstanceState);

        //Retrieve our event
        Bundle bundle = getIntent().getExtras();
        // The key has to match the one CTEventsActivity uses when it starts this screen.
        String eventString = bundle.getString("CHOSENEVENT");
        Gson gson = new Gson();
        chosenEvent = gson.fromJson(eventString, CTEvent.class);

        //Display event data
        TextView lblEventTitle = findViewById(R.id.eventTitle);
        TextView lblEventDetails = findViewById(R.id.eventDetails);
        TextView lblEventDate = findViewById(R.id.eventDate);
        TextView lblEventTime = findViewById(R.id.eventTime);

        lblEventTitle.setText(chosenEvent.title);
        lblEventDetails.setText(chosenEvent.summary);
        lblEventDate.setText(chosenEvent.date);
        lblEventTime.setText(chosenEvent.time);

        //Enable the registration button if our event is registerable
        if(chosenEvent.allowsSignup) {
            Button btnRegister = findViewById(R.id.btnRegister);
            btnRegister.setVisibility(View.VISIBLE);
        }
        else {
            Button btnRegister = findViewById(R.id.btnRegister);
            btnRegister.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen( this,  "Event Details",  "Event Details");
    }

    /**
     * Open up our events registration page in the browser.
     */
    public void registerOnline(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Register Event Online");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // The link string becomes a Uri for ACTION_VIEW, so any app that handles that Uri,
        // normally a browser, opens it.
        Intent viewActionIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(chosenEvent.link));
        startActivity(viewActionIntent);
    }

    /**
     * Create an event in our default calendar from our CTEvent object.
     */
    public void onAddToCalendar(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Add Event to Calendar");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");

        SimpleDateFormat sdf;
        Date calendarDate;

        // Expects a basic iCal-style stamp: four-digit year, month, day, a literal T, then 24-hour
        // hours, minutes and seconds with no separators. Parsing uses the device's default time
        // zone.
        sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        // Starting from now means a start that fails to parse leaves the begin time at the current
        // moment.
        calendarDate = new Date();
        try {
            calendarDate = sdf.parse(chosenEvent.iCalStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // getTime gives milliseconds since the epoch, the unit the calendar extras take.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendarDate.getTime());

        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);

        // If iCalEnd fails to parse, calendarDate still holds the start (or now). The fallback
        // below builds the end from it. The outer try also covers the fallback's startActivity.
        try {
            try {
                calendarDate = sdf.parse(chosenEvent.iCalEnd);

                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarDate.getTime());
                intent.putExtra(Events.TITLE, chosenEvent.title);
                intent.putExtra(Events.DESCRIPTION, chosenEvent.summary);
                // Location and library are joined as "<location> - <library>" into one location
                // string.
                intent.putExtra(Events.EVENT_LOCATION, chosenEvent.location + " - " + chosenEvent.library);

                startActivity(intent);
            }
            catch(ParseException e) {
                // The fallback adds 1000 * 60 * 45 = 2,700,000 ms, so a start parsed as 18:00:00
                // gets an end of 18:45:00.
                e.printStackTrace();

                //No usable end time, default to 45 minutes after the start
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarDate.getTime() + (1000 * 60 * 45));
                intent.putExtra(Events.TITLE, chosenEvent.title);
                intent.putExtra(Events.DESCRIPTION, chosenEvent.summary);
                intent.putExtra(Events.EVENT_LOCATION, chosenEvent.location + " - " + chosenEvent.library);

                startActivity(intent);
            }
        }
        catch(Exception e) {
            // Reached when either startActivity throws, for example when no installed app handles
            // the calendar intent. The single "Close" item needs no action, because tapping an
            // item in a list dialog dismisses it.
            final CharSequence[] items = {"Close"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Unable to Store Event. Do you have a calendar installed?");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {}
            });

            builder.show();
        }
    }

}
