/*
 * Displays one stored patron account as a digital library card: name, barcode text, expiration
 * date, a Code 128 barcode image and a card background chosen by the barcode's numeric value.
 * onCreate takes the account from the JSON "CHOSENACCOUNT" intent extra, falls back to the first
 * stored account, and records that account's position in currentCardIndex. A left swipe calls
 * switchCard, which steps that index cyclically through the account manager's stored list and
 * redraws the same views. Both paths draw the barcode image with createBarcodeBitmap.
 */
package com.pritetor.blounttn;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

public class DigitalLibraryCardActivity extends CTDigitalLibraryCardActivity {

    TextView lblPatronBarcode;
    TextView lblPatronName;
    TextView lblPatronExpiration;
    ImageView imgLibraryCard;
    ImageView imgBarcode;
    RelativeLayout swipeArea;
    /**
     * Index into getAllStoredAccounts() used by switchCard. onCreate sets it to the account it
     * displayed.
     */
    int currentCardIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The card layout is inflated into the main layout's stub before super.onCreate, so its
        // views exist by the time the base class's onCreate runs; the other screens here use the
        // same order.
        setContentView(R.layout.activity_main);
        screenName = "DIGITAL LIBRARY CARD";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_digitalcard);
        stub.inflate();
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("DIGITAL LIBRARY CARD");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        lblPatronBarcode = findViewById(R.id.lblBarcode);
        lblPatronName = findViewById(R.id.lblName);
        lblPatronExpiration = findViewById(R.id.lblExpiration);
        imgLibraryCard = findViewById(R.id.imgLibraryCard);
        imgBarcode = findViewById(R.id.imgBarcode);
        swipeArea = findViewById(R.id.swipeArea);

        // Only a left swipe changes the card, and only when two or more accounts are stored; a
        // right swipe just logs.
        swipeArea.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()) {
            @Override
            public void onSwipeRight() {
                Log.e("Swipe", "Swiped Right");
            }
            @Override
            public void onSwipeLeft() {
                Log.e("Swipe", "Swiped Left");
                if (accountManager.numberOfAccounts() > 1) {
                    switchCard();
                }
            }
        });

        // A missing extra gives Gson a null string, for which it returns null, so the null check
        // below covers that case; malformed JSON throws and is caught here. Both fallbacks need at
        // least one stored account.
        try {
            Gson gson = new Gson();
            currentPatronAccount = gson.fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);
        } catch (Exception e) {
            currentPatronAccount = accountManager.getAllStoredAccounts().get(0);
        }
        // No account passed in: fall back to the first stored one
        if (currentPatronAccount == null) {
            currentPatronAccount = accountManager.getAllStoredAccounts().get(0);
        }

        try {
            lblPatronBarcode.setText(currentPatronAccount.barcode);
            lblPatronName.setText(currentPatronAccount.name);
            lblPatronExpiration.setText("Expires: " + currentPatronAccount.expirationDate);
            // The image is requested at 260 by 60 density-independent pixels; if encoding throws
            // WriterException, the text labels are already set and the image keeps its previous
            // content.
            imgBarcode.setImageBitmap(createBarcodeBitmap(currentPatronAccount.barcode, densityPixelsToPixels(260), densityPixelsToPixels(60)));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Matches by barcode so that a later swipe continues from the card shown. Example: stored
        // barcodes A, B, C with B chosen gives index 1, and a left swipe then shows C. With no
        // match the index stays 0; with duplicate barcodes the last match wins.
        for (int i = 0; i < accountManager.numberOfAccounts(); i++) {
            if (accountManager.getAllStoredAccounts().get(i).barcode.equals(currentPatronAccount.barcode)) {
                currentCardIndex = i;
            }
        }

        // The barcode is parsed as an int, so it must be decimal digits within int range, or
        // parseInt throws NumberFormatException, which is not caught. Example: 1600000000 is
        // neither above 2019100000 nor below 1502130710, so it gets alt_card.
        if(Integer.parseInt(currentPatronAccount.barcode) > 2019100000) {
            imgLibraryCard.setImageDrawable(getResources().getDrawable(R.drawable.default_card));
        }
        else if (Integer.parseInt(currentPatronAccount.barcode) < 1502130710) {
            imgLibraryCard.setImageDrawable(getResources().getDrawable(R.drawable.lighthouse_card));
        }
        else {
            imgLibraryCard.setImageDrawable(getResources().getDrawable(R.drawable.alt_card));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Digital Library Card", "Digital Library Card");
    }

    public void switchCard() {
        int accountCount = accountManager.numberOfAccounts();
        Log.e("COUNT", String.valueOf(accountCount));
        Log.e("CURRENT CARD", String.valueOf(currentCardIndex));
        // Wraps around: with 3 accounts and index 2, the increment gives 3, which is reset to 0.
        currentCardIndex++;
        if (currentCardIndex >= accountCount) {
            Log.e("RESET", "SHOULD BE RESETTING BACK TO FIRST CARD");
            currentCardIndex = 0;
        }

        CTPatronAccount account = accountManager.getAllStoredAccounts().get(currentCardIndex);

        try {
            lblPatronBarcode.setText(account.barcode);
            lblPatronName.setText(account.name);
            lblPatronExpiration.setText("Expires: " + account.expirationDate);
            imgBarcode.setImageBitmap(createBarcodeBitmap(account.barcode, densityPixelsToPixels(260), densityPixelsToPixels(60)));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // The same rule as onCreate.
        if(Integer.parseInt(account.barcode) > 2019100000) {
            imgLibraryCard.setImageDrawable(getResources().getDrawable(R.drawable.default_card));
        }
        else if (Integer.parseInt(account.barcode) < 1502130710) {
            imgLibraryCard.setImageDrawable(getResources().getDrawable(R.drawable.lighthouse_card));
        }
        else {
            imgLibraryCard.setImageDrawable(getResources().getDrawable(R.drawable.alt_card));
        }

    }


    private Bitmap createBarcodeBitmap(String barcodeValue, int barcodeWidth, int barcodeHeight) throws WriterException {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // Uri.encode leaves digits unchanged and percent-encodes other characters outside its
        // unreserved set. The matrix is requested one row tall because Code 128 is
        // one-dimensional; each column is then stretched to barcodeHeight. The bitmap width comes
        // from the matrix, not from barcodeWidth, because the writer can return a matrix wider
        // than requested.
        BitMatrix bitMatrix = multiFormatWriter.encode(Uri.encode(barcodeValue), BarcodeFormat.CODE_128,barcodeWidth, 1);
        int bitMatrixWidth = bitMatrix.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, barcodeHeight, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bitMatrixWidth; x++){
            int[] pixels = new int[barcodeHeight];
            Arrays.fill( pixels, bitMatrix.get(x, 0) ? Color.BLACK : Color.WHITE);
            // Each pass writes a one-pixel-wide vertical strip at column x, all black or all white
            // according to that module.
            bitmap.setPixels(pixels, 0, 1, x, 0, 1, barcodeHeight);
        }
        return bitmap;
    }

}
