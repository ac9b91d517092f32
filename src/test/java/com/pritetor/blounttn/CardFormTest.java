/*
 * Drives CardFormActivity by filling the name and email fields, choosing new or renew, supplying
 * both photos as faked camera results and tapping Submit. A good submission is found by this run's
 * email in cardforms.jsonl, under the standin.dir directory. Its code, its formData answers and
 * its two PNG data URLs are then checked. The refusal test walks the validation messages in the
 * order the form reports them. It then expects an Error dialog once the library code is emptied.
 */
package com.pritetor.blounttn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The library card application form. */
public class CardFormTest extends AppTest {

    /**
     * The single message shown for any missing answer, including a cleared new/renew choice.
     */
    private static final String FIELDS = "You must fill out all fields including Full Name, Email and Library Card Number.";

    /**
     * Validation answers right after the tap, so reading the latest alert dialog is enough here; a
     * successful send instead has to be waited for with waitForDialog.
     */
    private static String submit(CardFormActivity form) {
        tap(form, "Submit");
        return message(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void fill(CardFormActivity form, String first, String last, String email) {
        form.txtFirstname.setText(first);
        form.txtLastname.setText(last);
        form.txtEmail.setText(email);
    }

    /**
     * Clicking the image must start ACTION_IMAGE_CAPTURE for a result, with the view's own id as
     * the request code. That id is how the form tells the Photo ID from the Utility Bill. The
     * reply carries a 4×4 bitmap under "data", the extra a camera thumbnail result uses.
     */
    private static void photo(CardFormActivity form, int view) {
        form.findViewById(view).performClick();
        IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(view, camera.requestCode);
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void submitsTheFormWithBothPhotos() throws Exception {
        // A unique email lets the filter below pick this run's packet out of any lines left by
        // earlier runs.
        String email = "card" + System.nanoTime() + "@example.com";
        CardFormActivity form = start(CardFormActivity.class);
        fill(form, "Ada", "Reader", email);
        // Choosing "New card" is what the packet reports as "Yes" for "Have you had a card
        // before".
        tap(form, "New card");
        photo(form, R.id.ivPhotoID);
        photo(form, R.id.ivUtility);
        ((RadioGroup) form.findViewById(R.id.rgGender)).clearCheck();
        tap(form, "Submit");
        waitForDialog("Form Submitted");

        File kept = new File(System.getProperty("standin.dir"), "cardforms.jsonl");
        JsonObject packet = Files.readAllLines(kept.toPath()).stream().map(l -> JsonParser.parseString(l).getAsJsonObject())
                .filter(p -> p.toString().contains(email)).findFirst().get();
        assertEquals("blounttn", packet.get("code").getAsString());
        JsonObject answers = packet.getAsJsonObject("formData");
        assertEquals("Ada", answers.get("First & Middle Name").getAsString());
        assertEquals("Reader", answers.get("Last Name").getAsString());
        assertEquals("Yes", answers.get("Have you had a card before").getAsString());
        assertEquals("", answers.get("Gender").getAsString());
        // No days value is entered, so "1" is the form's default.
        assertEquals("1", answers.get("Days Before Due Date for Notices").getAsString());
        JsonObject photos = packet.getAsJsonObject("formPhotos");
        assertEquals(2, photos.size());
        // Both photos must be sent as base64 PNG data URLs, one per image view, which makes two
        // entries.
        photos.entrySet().forEach(e -> assertTrue(e.getValue().getAsString().startsWith("data:image/png;base64,iVBOR")));
    }

    @Test
    public void refusesMissingAnswersAndPhotosAndReportsARefusal() {
        CardFormActivity form = start(CardFormActivity.class);
        tap(form, "Renew card");
        // With "Renew card" chosen and nothing filled in, the fields message comes first.
        assertEquals(FIELDS, submit(form));
        fill(form, "Ada", "Reader", "");
        assertEquals(FIELDS, submit(form));
        fill(form, "Ada", "", "ada@example.com");
        assertEquals(FIELDS, submit(form));
        // Clearing the new/renew group while all three fields are filled still gives the fields
        // message, so the action choice counts as a required answer.
        form.rgpFormAction.clearCheck();
        fill(form, "Ada", "Reader", "ada@example.com");
        assertEquals(FIELDS, submit(form));

        // The action is chosen again so that the next submit gets past the fields check to the
        // photo check.
        tap(form, "Renew card");
        photo(form, R.id.ivPhotoID);
        // Only the Photo ID is present, so the photo rule is checked only after the fields rule
        // passes.
        assertEquals("You must provide both a Photo ID and a Utility Bill.", submit(form));

        photo(form, R.id.ivUtility);
        // With every answer and both photos present, an emptied library code must end in an Error
        // dialog rather than "Form Submitted".
        form.currentLibrary.code = "";
        tap(form, "Submit");
        waitForDialog("Error");
    }
}
