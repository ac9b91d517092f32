/*
 * Shows the patron's digital library card. onCreate inflates the card layout into the base layout
 * and runs the base setup. It then reads the account passed as Gson JSON under CHOSENACCOUNT,
 * falling back to the first stored account. Finally it fills the barcode, name and expiry labels
 * and draws the barcode value as a CODE_128 image of 260 by 60 dp.
 */
package com.pritetor.blounttn;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.Objects;

/**
 * Relies on CTBaseActivity for the account manager, the trackers and the density conversion.
 */
public class CTDigitalLibraryCardActivity extends CTBaseActivity {

    CTPatronAccount currentPatronAccount;

    TextView lblPatronBarcode, lblPatronName, lblPatronExpiration;
    ImageView imgLibraryCard, imgBarcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Do this before calling super.onCreate or anything else.
        setContentView(R.layout.activity_main);
        // screenName and the inflated layout must exist before super.onCreate, which finds the bar
        // views and sets the title.
        screenName = "DIGITAL LIBRARY CARD";
        //Inflate the rest of the layout.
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

        //Load the chosen account, or fall back to the first stored account.
        try {
            // Holds the Gson JSON written by CTBaseActivity when the user picks an account. Gson
            // returns null for a missing extra, which requireNonNull turns into the fallback.
            String chosenAccountJSON = getIntent().getStringExtra("CHOSENACCOUNT");
            Gson converter = new Gson();
            currentPatronAccount = Objects.requireNonNull(converter.fromJson(chosenAccountJSON, CTPatronAccount.class));
        } catch (Exception e) {
            currentPatronAccount = accountManager.getAllStoredAccounts().get(0);
        }

        //Setup UI
        try {
            lblPatronBarcode.setText(currentPatronAccount.barcode);
            lblPatronName.setText(currentPatronAccount.name);
            lblPatronExpiration.setText("Expires: " + currentPatronAccount.expirationDate);
            // Sizes are converted from dp, so on a density 2.0 screen the barcode is requested at
            // 520 by 120 pixels.
            imgBarcode.setImageBitmap(createBarcodeBitmap(currentPatronAccount.barcode, densityPixelsToPixels(260), densityPixelsToPixels(60)));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to Firebase each time it resumes.
        mFirebaseAnalytics.setCurrentScreen(this,
                "Digital Library Card",
                "Digital Library Card");
    }


    /**
     * Encodes the URI-encoded value at a height of 1 and copies each matrix column down the full
     * bitmap height, so the result is barcodeHeight tall and as wide as the matrix.
     */
    private Bitmap createBarcodeBitmap(String barcodeValue, int barcodeWidth, int barcodeHeight) throws WriterException{
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        //Generate a one-row CODE_128 bitmatrix and stretch each column to the full height.
        BitMatrix bitMatrix = multiFormatWriter.encode(Uri.encode(barcodeValue), BarcodeFormat.CODE_128, barcodeWidth, 1);

        int bitMatrixWidth = bitMatrix.getWidth();
        // The width comes from the matrix, which can differ from the requested barcodeWidth.
        Bitmap bmp = Bitmap.createBitmap(bitMatrixWidth, barcodeHeight, Bitmap.Config.ARGB_8888);

        for (int x = 0; x < bitMatrixWidth; x++) {
            int[] pixels = new int[barcodeHeight];

            if(bitMatrix.get(x, 0)){
                Arrays.fill(pixels, Color.BLACK);
            } else {
                Arrays.fill(pixels, Color.WHITE);
            }
            // With stride 1 and width 1, the pixel array fills column x from top to bottom; a row
            // of true, false, true yields black, white and black stripes.
            bmp.setPixels(pixels, 0, 1, x, 0, 1, barcodeHeight);
        }



        return bmp;
    }

}
