/*
 * Renders one row per stored patron account, showing the name, expiry, barcode and home library.
 * Rows are inflated from the layout id passed to the constructor, and a passed-in convertView is
 * reused. Each row's remove button is tagged with its position, which
 * CTAccountListingActivity.removeAccount reads back.
 */
package com.pritetor.blounttn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;

import java.util.List;

public class CTAccountListingAdapter extends ArrayAdapter<CTPatronAccount> {

    Context context;
    int resource;
    String response;


    public CTAccountListingAdapter(Context context, int resource, List<CTPatronAccount> data) {
        super(context, resource, data);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CTPatronAccount patronAccount = getItem(position);

        LinearLayout cell;

        if (convertView == null)
        {
            cell = new LinearLayout(getContext());

            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating into a new LinearLayout with attachToRoot set to true makes that
            // LinearLayout the row. This is why a recycled convertView can be cast back to
            // LinearLayout below.
            li.inflate(resource, cell, true);
        }

        else {

            cell = (LinearLayout) convertView;

        }

        TextView patronName = cell.findViewById(R.id.patronName);

        TextView patronExpiration = cell.findViewById(R.id.patronExpiration);

        TextView patronBarcode = cell.findViewById(R.id.patronBarcode);

        TextView patronHomeLibrary = cell.findViewById(R.id.patronHomeLibrary);

        LinearLayout btnRemove = cell.findViewById(R.id.btnRemove);

        patronName.setText(patronAccount.name);
        patronExpiration.setText("Expires: " + patronAccount.expirationDate);
        patronBarcode.setText("Barcode: " + patronAccount.barcode);
        patronHomeLibrary.setText("Home Library: " + patronAccount.homeLibrary);

        // The position is autoboxed to Integer, and removeAccount casts it back with (int).
        btnRemove.setTag(position);

        notifyDataSetChanged();

        return cell;
    }

}
