/*
 * Binds each database entry to a row showing its name, description and subject. getView inflates
 * the row layout into a new LinearLayout when no recycled view is given, and otherwise reuses the
 * view it receives. It then fills the three labels from the item at that position in the list that
 * DatabaseActivity filters in place.
 */
package com.pritetor.blounttn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DatabaseResultsAdapter extends ArrayAdapter<CTDatabase> {

    public DatabaseResultsAdapter(Context context, int resourceId, List<CTDatabase> items) {
        super(context, resourceId, items);
        // The resource id is kept so getView can inflate the row layout itself.
        this.resource = resourceId;
    }

    Context context;
    int resource;
    String response;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CTDatabase databaseObject = getItem(position);

        LinearLayout databaseView;

        if (convertView == null) {
            databaseView = new LinearLayout(getContext());
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(resource, databaseView, true);
        } else {
            // This cast holds because every row in the list was built by this adapter as a
            // LinearLayout.
            databaseView = (LinearLayout) convertView;
        }

        TextView databaseName = databaseView.findViewById(R.id.databaseName);
        TextView databaseDescription = databaseView.findViewById(R.id.databaseDescription);
        TextView databaseSubjects = databaseView.findViewById(R.id.databaseSubjects);

        databaseName.setText(databaseObject.databaseName);
        databaseDescription.setText(databaseObject.databaseDescription);
        databaseSubjects.setText(databaseObject.databaseSubject);

        return databaseView;

    }

}
