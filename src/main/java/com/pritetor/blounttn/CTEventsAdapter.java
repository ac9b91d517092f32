/*
 * Array adapter for event rows. Each row shows the title, the date and time, and the library of
 * the event at its position. A row is either reused from convertView or built by inflating the
 * given layout resource into a new LinearLayout wrapper.
 */
package com.pritetor.blounttn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;

import java.util.List;

/**
 *
 * Customized adapter for CTEvents.
 */
public class CTEventsAdapter extends ArrayAdapter<CTEvent> {
    /**
     * The layout resource id, kept so getView can inflate it for new rows.
     */
    int resource;
    String response;
    Context context;

    public CTEventsAdapter(Context context, int resource, List<CTEvent> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    /**
     * Fill a cell with the event's title, date and time, and branch.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout newView;
        CTEvent event = getItem(position);

        // New rows wrap the inflated layout in a LinearLayout. Reused rows are cast back to
        // LinearLayout, which holds for every row this method creates.
        if (convertView == null) {
            newView = new LinearLayout(getContext());
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(resource, newView, true);
        } else {
            newView = (LinearLayout) convertView;
        }

        TextView lblTitle = newView.findViewById(R.id.eventTitle);
        TextView lblDate = newView.findViewById(R.id.eventDateTime);
        TextView lblBranch = newView.findViewById(R.id.eventLocationType);

        lblTitle.setText(event.title);
        // Date and time strings are joined as "<date> at <time>" in one label.
        lblDate.setText(event.date + " at " + event.time);
        lblBranch.setText(event.library);

        return newView;
    }
}
