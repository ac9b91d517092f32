/*
 * Binds each catalog search result to a list row: title, material, author and publisher labels,
 * plus a cover image fetched from the result's URL. getView reuses a recycled row when one is
 * given; otherwise it inflates the row layout into a new LinearLayout. The bundled default cover
 * is shown when the URL is not valid, when the fetch fails, when the fetched bitmap is under 5
 * pixels wide, or when setting up the fetch throws.
 */
package com.pritetor.blounttn;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.pritetor.ctsearchmanager.CTSearchResult;

import java.util.List;

public class CTSearchResultsAdapter extends ArrayAdapter<CTSearchResult> {

    public CTSearchResultsAdapter(Context context, int resourceId, List<CTSearchResult> items) {
        super(context, resourceId, items);
        // The resource id is kept because getView inflates it itself rather than using
        // ArrayAdapter's default view.
        this.resource = resourceId;
    }

    Context context;
    int resource;
    String response;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CTSearchResult searchResult = getItem(position);

        LinearLayout searchResultView;

        // New rows are the inflated layout placed inside a fresh LinearLayout. The cast on reuse
        // therefore holds as long as every row this list recycles was built here.
        if (convertView == null) {
            searchResultView = new LinearLayout(getContext());
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(resource, searchResultView, true);
        } else {
            searchResultView = (LinearLayout) convertView;
        }

        TextView lblTitle = searchResultView.findViewById(R.id.lblTitle);
        TextView lblMaterial = searchResultView.findViewById(R.id.lblMaterial);
        TextView lblAuthor = searchResultView.findViewById(R.id.lblAuthor);
        TextView lblPublisher = searchResultView.findViewById(R.id.lblPublisher);

        lblTitle.setText(searchResult.title);
        lblMaterial.setText(searchResult.material);
        lblAuthor.setText(searchResult.author);
        lblPublisher.setText(searchResult.publisher);

        // The view is final so the anonymous listener below can reset it to the default cover.
        final FetchableImageView image = searchResultView.findViewById(R.id.coverImage);

        if (URLUtil.isValidUrl(searchResult.coverImage)) {

            try {

                // The listener is attached before setImage starts the fetch, so both callbacks are
                // in place when the result arrives.
                image.setListener(new FetchableImageView.FetchableImageViewListener() {
                    @Override
                    public void onImageFetched(Bitmap bitmap, String s) {

                        // Fall back to the default cover when the fetched image is too small
                        if (bitmap.getWidth() < 5) {
                            image.setImageResource(R.drawable.defaultcover);
                        }

                    }

                    @Override
                    public void onImageFailure(String s) {
                        image.setImageResource(R.drawable.defaultcover);
                    }
                });

                image.setImage(searchResult.coverImage, R.drawable.defaultcover);

            } catch (Exception e) {

                image.setImageResource(R.drawable.defaultcover);
            }

        } else {
            // An empty or malformed cover value fails URLUtil.isValidUrl and never reaches the
            // fetcher. Because every path sets an image, a recycled row never keeps the previous
            // row's cover from this method.
            image.setImageResource(R.drawable.defaultcover);
        }

        return searchResultView;
    }

}
