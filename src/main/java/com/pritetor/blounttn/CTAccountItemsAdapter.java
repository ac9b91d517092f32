/*
 * Builds list rows for a mixed list of holds and checkouts held as plain Objects. getView picks
 * the cell layout from the item's runtime type, fills a title and a status label, and tints the
 * row background from the item's flags. Any item that is not a CTHoldItem is cast to
 * CTCheckoutItem and shown as one.
 */
package com.pritetor.blounttn;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTCheckoutItem;
import com.pritetor.ctaccountsmanager.CTHoldItem;

import java.util.List;

public class CTAccountItemsAdapter extends ArrayAdapter<Object> {

    Context context; 
    int resource;
    String response;


    /**
     * Stores the row layout id in resource, but getView chooses cell_hold or cell_checkout itself
     * from each item's type.
     */
    public CTAccountItemsAdapter(Context context, int resource, List<Object> data) {
        super(context, resource, data);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object item = getItem(position);
        LinearLayout cell;

        // Both branches build a fresh LinearLayout and inflate into it, so convertView is not
        // reused. Each row's layout therefore matches its own item's type, even when a recycled
        // view came from the other type.
        if (convertView == null)
        {
            cell = new LinearLayout(getContext());

            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (item instanceof CTHoldItem) {
                li.inflate(R.layout.cell_hold, cell, true);
            }
            else if (item instanceof CTCheckoutItem) {
                li.inflate(R.layout.cell_checkout, cell, true);
            }
        }

        else {

            cell = new LinearLayout(getContext());

            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (item instanceof CTHoldItem) {
                li.inflate(R.layout.cell_hold, cell, true);
            }
            else if (item instanceof CTCheckoutItem) {
                li.inflate(R.layout.cell_checkout, cell, true);
            }
        }

        // These lookups run for either layout, so both cell_hold and cell_checkout must define
        // lblTitle, lblStatus and mainLayout.
        TextView lblTitle = cell.findViewById(R.id.lblTitle);

        TextView lblStatus = cell.findViewById(R.id.lblStatus);

        LinearLayout mainLayout = cell.findViewById(R.id.mainLayout);

        if (item instanceof CTHoldItem) {

            CTHoldItem holdItem = (CTHoldItem) item;

            String title = holdItem.title;

            // A title over 150 characters is cut to its first 150 plus "...", so a 200-character
            // title shows as 153 characters; a title of exactly 150 is left whole.
            if (holdItem.title.length() > 150) {
                title = holdItem.title.substring(0,150) + "...";
            }

            lblTitle.setText(title);
            lblStatus.setText(holdItem.status);

            if (holdItem.isReady)
            {
                mainLayout.setBackgroundColor(Color.parseColor("#c6ffa1"));
            }

            // This runs after the ready tint, so a hold that is both ready and frozen shows the
            // frozen color.
            if (holdItem.isFrozen)
            {
                mainLayout.setBackgroundColor(Color.parseColor("#cfdeff"));
            }

        }
        else {

            CTCheckoutItem checkoutItem = (CTCheckoutItem) item;

            String title = checkoutItem.title;

            if (checkoutItem.title.length() > 150) {
                title = checkoutItem.title.substring(0,150) + "...";
            }

            lblTitle.setText(title);
            lblStatus.setText(checkoutItem.status);

            if (checkoutItem.isOverdue)
            {
                mainLayout.setBackgroundColor(Color.parseColor("#FFB2B2"));
            }
        }

        return cell;
    }

}
