// Stand-in for Shutterbug's FetchableImageView (com.applidium.shutterbug); a small working
// replacement: fetches the image over HttpURLConnection off the main thread, without caching.
package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FetchableImageView extends ImageView {

    public interface FetchableImageViewListener {
        void onImageFetched(Bitmap bitmap, String url);

        void onImageFailure(String url);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FetchableImageViewListener listener;
    // The URL of the latest setImage call; answers for any other URL are dropped.
    private volatile String currentUrl;

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(FetchableImageViewListener listener) {
        this.listener = listener;
    }

    public void setImage(final String url, int placeholderDrawableId) {
        currentUrl = url;
        setImageResource(placeholderDrawableId);
        // Nothing cancels an earlier fetch here, unlike the library, which cancels this view's
        // pending download first; here the earlier thread runs to the end and its result is
        // dropped on arrival by the currentUrl check.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(currentUrl)) {
                            return;
                        }
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                            if (listener != null) {
                                listener.onImageFetched(bitmap, url);
                            }
                        } else if (listener != null) {
                            listener.onImageFailure(url);
                        }
                    }
                });
            }
        }).start();
    }

    // Returns null when the fetch or the decode fails.
    private static Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
