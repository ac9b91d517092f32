/*
 * Starts the app as the launcher would, from the launch Intent the manifest declares, and checks
 * the home screen's title, bar colors, banner and notification channel. One test deletes the
 * configuration files the start downloads, so the home screen falls back to the copies bundled
 * with the app. The other keeps those files and expects the downloaded colors and library name.
 * Both first wait for the downloads, which run in the background and could otherwise land
 * mid-test.
 */
package com.pritetor.blounttn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The app's start, from the manifest's application and launcher. */
public class AppStartTest extends AppTest {

    private Activity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher", launcher);
        // The launcher's class name is resolved at run time, so the test follows whichever
        // activity the manifest marks as launcher.
        return start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
    }

    private static int barColor(Activity home, int id) {
        return ((ColorDrawable) home.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void startsOnTheHomeScreenWithTheBundledInterface() throws Exception {
        // Drop whatever the start's downloads stored, so the bundled copies are read.
        File files = app.getFilesDir();
        // Deleting before the download finishes would let it write the file back afterwards.
        waitFor("the start's downloads", () -> new File(files, "androidinterface.json").isFile());
        new File(files, "androidinterface.json").delete();
        new File(files, "library.json").delete();

        Activity home = launch();

        assertTrue(home instanceof HomeActivity);
        assertEquals("WELCOME", ((HomeActivity) home).lblTopTitle.getText().toString());
        // These are the bundled interface's colors; with the downloaded file present, the top bar
        // has a different color, as the next test checks.
        assertEquals(Color.rgb(0, 70, 127), barColor(home, R.id.topNavBar));
        assertEquals(Color.rgb(0, 70, 127), barColor(home, R.id.bottomToolbar));
        assertEquals(Color.WHITE, ((HomeActivity) home).lblTopTitle.getCurrentTextColor());
        assertNotNull(((HomeActivity) home).imgBanner.getDrawable());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("blounttn"));

        List<String> buttons = new ArrayList<>();
        collectButtons(home.getWindow().getDecorView(), buttons);
        // Prints every button label to the test output for reading; nothing is asserted on it.
        System.out.println("Home screen: " + ((HomeActivity) home).lblTopTitle.getText() + "\nButtons: " + String.join(" | ", buttons));
    }

    @Test
    public void laterScreensReadTheDownloadedConfiguration() throws Exception {
        File files = app.getFilesDir();
        waitFor("the start's downloads", () -> new File(files, "androidinterface.json").isFile()
                && new File(files, "library.json").isFile());

        HomeActivity home = (HomeActivity) launch();

        assertEquals(Color.rgb(128, 0, 32), barColor(home, R.id.topNavBar));
        assertEquals("Example Town Reading Room (updated)", home.currentLibrary.name);
        // The camera permission must be the second entry of the last permission request.
        String[] permissions = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.CAMERA, permissions[1]);
    }

    /**
     * Walks the view tree depth first; a Button's label is collected and the walk goes no deeper
     * there, since a Button is not a ViewGroup.
     */
    private static void collectButtons(View view, List<String> labels) {
        if (view instanceof Button) {
            labels.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), labels);
            }
        }
    }
}
