/*
 * Collects a library card application, including two camera photos, and posts it as JSON to the
 * card form web service. onSubmit first checks the radio choice, names and email, then both
 * photos, and shows an alert and stops at the first failure. Otherwise it copies every field into
 * an ordered map, encodes the two pictures as PNG data URIs, wraps them with the current library
 * code, and hands the packet to CTFormHelper. The photo flags are set only in onActivityResult.
 * onFormDidSubmit, reached through the listener, closes the progress dialog opened in onSubmit and
 * reports the outcome.
 */
package com.pritetor.blounttn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritetor.ctformshelper.CTFormHelper;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;

public class CardFormActivity extends CTBaseActivity implements CTFormHelper.CTFormHelperListener {

    /**
     * Endpoint that submitFormAsJSON posts the packet to.
     */
    private static final String CARDFORM_URL = "https://webservices.library-app.example/v1/cardform/";

    TextView lblBarcode;

    RadioGroup rgpFormAction;
    RadioButton radioSelected;
    EditText txtFirstname, txtLastname, txtEmail, txtDriversLicence, txtPreviousName,
            txtMailingAddress, txtResidenceAddress, txtCity, txtState, txtZIP, txtHomePhone, txtMobilePhone;

    ImageView ivPhotoID, ivUtility;
    /**
     * Id of the view that started the camera. It is also used as the request code, and
     * onActivityResult reads it to decide which image view gets the picture.
     */
    int iPhotoSelectionViewId;

    /**
     * These flags become true only when a camera result arrives, and validatePhotos needs both
     * before anything is sent.
     */
    boolean blnIDPhotoSet = false;
    boolean blnUtilityPhotoSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);

        screenName = "GET A CARD";

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_cardform_old);
        stub.inflate();

        super.onCreate(savedInstanceState);

        // Only these views are cached in fields. The other EditText fields declared above are not
        // assigned here, so onSubmit reads those inputs with findViewById instead.
        ivPhotoID = findViewById(R.id.ivPhotoID);
        ivUtility = findViewById(R.id.ivUtility);
        txtEmail = findViewById(R.id.txtEmailAddress);
        txtFirstname = findViewById(R.id.txtFirstName);
        txtLastname = findViewById(R.id.txtLastname);
        lblBarcode = findViewById(R.id.lblBarcode);

        rgpFormAction = findViewById(R.id.renewOptions);

        // Choices for how many days before the due date notices are sent. The spinner starts on
        // "1", so getSelectedItem has a value at submit even if the user never touches it.
        String[] days = {"1", "2", "3", "4", "5"};

        Spinner spnrDaysDue = findViewById(R.id.spnrDaysDue);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, days);

        spnrDaysDue.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Get a Card", "AGet a Card");
    }

    public void onSubmit(View view) {

        Bundle params = new Bundle();
        // The event is logged on every tap before validation, so attempts that fail validation are
        // counted too.
        params.putString("name", "Submit Library Card Application");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // Fields are checked before photos, so only one alert shows per tap.
        if (!validateFields()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You must fill out all fields including Full Name, Email and Library Card Number.");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
            return;
        } else if (!validatePhotos()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You must provide both a Photo ID and a Utility Bill.");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
            return;

        }

        // LinkedHashMap keeps entries in insertion order, so the fields are stored in the order
        // they are put below.
        LinkedHashMap<String, String> formData = new LinkedHashMap<>();
        LinkedHashMap<String, String> formPhotos = new LinkedHashMap<>();

        // validateFields checks only rgpFormAction, so a group left unchecked sends an empty answer.
        RadioGroup rgHadCard = findViewById(R.id.rgHadCard);
        RadioGroup rgUserGroup = findViewById(R.id.rgUserGroup);
        RadioGroup rgGender = findViewById(R.id.rgGender);
        RadioGroup rgCity = findViewById(R.id.rgCity);
        RadioGroup rgNotices = findViewById(R.id.rgNotices);
        RadioGroup rgNotification = findViewById(R.id.rgNotification);

        // Form DATA
        formData.put("Last Name",((EditText)findViewById(R.id.txtLastname)).getText().toString());
        formData.put("First & Middle Name",((EditText)findViewById(R.id.txtFirstName)).getText().toString());
        formData.put("Have you had a card before",checkedText(rgHadCard));
        formData.put("Previous Card Name",((EditText)findViewById(R.id.txtPreviousName)).getText().toString());
        formData.put("What library user group are you in",checkedText(rgUserGroup));
        formData.put("Juvenile (17 & Under) with Guardian Card Number",((EditText)findViewById(R.id.txtGuardianCardNumber)).getText().toString());
        formData.put("Where do you live",checkedText(rgCity));
        formData.put("Gender",checkedText(rgGender));
        formData.put("Mailing Address",((EditText)findViewById(R.id.txtMailingAddress)).getText().toString());
        formData.put("City",((EditText)findViewById(R.id.txtCity)).getText().toString());
        formData.put("State",((EditText)findViewById(R.id.txtState)).getText().toString());
        formData.put("ZIP",((EditText)findViewById(R.id.txtZip)).getText().toString());
        formData.put("Residential Address",((EditText)findViewById(R.id.txtResidenceAddress)).getText().toString());
        formData.put("Email Address",((EditText)findViewById(R.id.txtEmailAddress)).getText().toString());
        formData.put("Home Phone",((EditText)findViewById(R.id.txtHomePhone)).getText().toString());
        formData.put("Mobile Phone",((EditText)findViewById(R.id.txtMobilePhone)).getText().toString());
        // This key differs from the earlier guardian key only by the comma after "(17 & Under)",
        // so both guardian fields are kept. Identical keys would make this put replace the earlier
        // value.
        formData.put("Juvenile (17 & Under), with Guardian Card Number",((EditText)findViewById(R.id.txtJuvenileGuardian)).getText().toString());
        formData.put("Notices Preference",checkedText(rgNotices));
        formData.put("Days Before Due Date for Notices",((Spinner)findViewById(R.id.spnrDaysDue)).getSelectedItem().toString());
        formData.put("Notice Preference",checkedText(rgNotification));

        // Form Photos
        formPhotos.put("Full front of Driver's License",convertBitmapToBase64String(((BitmapDrawable) ivPhotoID.getDrawable()).getBitmap()));
        // Both casts rely on the image views holding the bitmaps set in onActivityResult;
        // validatePhotos has already confirmed both were set. setImageBitmap wraps a bitmap in a
        // BitmapDrawable.
        formPhotos.put("Proof of Residence - 30 days or less",convertBitmapToBase64String(((BitmapDrawable) ivUtility.getDrawable()).getBitmap()));

        LinkedHashMap<String, Object> formPacket = new LinkedHashMap<>();
        // The packet nests the two maps under formData and formPhotos, next to the library code.
        formPacket.put("code", currentLibrary.code);
        formPacket.put("formData", formData);
        formPacket.put("formPhotos", formPhotos);

        CTFormHelper formHelper = new CTFormHelper(this);
        // The listener is set before submitting so the outcome reaches onFormDidSubmit.
        formHelper.formsListener = this;
        formHelper.submitFormAsJSON(CARDFORM_URL, formPacket);

        // onFormDidSubmit dismisses this dialog when the submission finishes.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Submitting...");
        pDialog.show();

    }

    /**
     * The checked button's label, or an empty answer when none of the group is checked.
     */
    private String checkedText(RadioGroup group) {
        if (group.getCheckedRadioButtonId() == -1) {
            return "";
        }
        // The checked id is resolved through the activity's whole view tree, not just the group.
        return ((RadioButton) findViewById(group.getCheckedRadioButtonId())).getText().toString();
    }

    private boolean validatePhotos() {
        return blnIDPhotoSet && blnUtilityPhotoSet;
    }

    /**
     * Requires a choice in the renewOptions group and non-empty first name, last name and email.
     * Other fields are not checked, and whitespace counts as filled: a last name of one space has
     * length 1 and passes.
     */
    private boolean validateFields() {

        if (rgpFormAction.getCheckedRadioButtonId() == -1) {
            return false;
        } else {

            if ((txtFirstname.getText().length() == 0 ||
                    (txtEmail.getText().length()) == 0 ||
                    (txtLastname.getText().length()) == 0)) {
                return false;
            }

        }

        return true;
    }

    public void onTakePhotograph(View view) {

        iPhotoSelectionViewId = view.getId();

        Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePicIntent, iPhotoSelectionViewId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture leaves both the flags and the images unchanged. With no output
        // location given, the camera returns its picture as a small bitmap in the "data" extra.
        if (resultCode == RESULT_OK) {

            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
            // Routing uses the saved field rather than requestCode. Any id other than ivPhotoID is
            // treated as the utility bill.
            if (iPhotoSelectionViewId == R.id.ivPhotoID) {
                blnIDPhotoSet = true;
                ivPhotoID.setImageBitmap(imageBitmap);
            } else {
                blnUtilityPhotoSet = true;
                ivUtility.setImageBitmap(imageBitmap);
            }

        }
    }

    /**
     * PNG is lossless, so the quality value of 100 does not affect the result. The
     * "data:image/png;base64," prefix turns the text into a data URI, and Base64.DEFAULT inserts
     * line breaks into the encoded text.
     */
    public String convertBitmapToBase64String(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return "data:image/png;base64," + Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    @Override
    public void onFormDidSubmit(boolean success, int code) {
        // On success, Close also finishes the activity. On failure the form stays filled so the
        // user can try again.
        pDialog.dismiss();
        if(success) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Form Submitted");
            dialog.setMessage("Thank you! Your registration information has been received. Your card will be ready soon. You will receive an email when it is ready for pickup. Please bring a photo I.D. and proof of residence at that time.");
            dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Error");
            dialog.setMessage("Unable to submit your form at this time. Please try again later or contact the library.");
            dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
