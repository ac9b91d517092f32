package com.pritetor.blounttn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsService;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the app's tests: the app starts from its manifest under Robolectric, on a device without
 * a Custom Tabs browser, and talks to the stand-in server of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected CTApplication app;

    @Before
    public void startApp() {
        app = (CTApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background work answers through it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for an alert dialog with this title, other than the progress dialog, and returns it. */
    protected static AlertDialog waitForDialog(String title) {
        waitFor("dialog " + title, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && title.contentEquals(shadowOf(dialog).getTitle());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Taps the view that shows this text, as a user would; its onClick binding runs. */
    protected static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        idle();
    }

    protected static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the label and checks that it opens the target screen; returns the Intent. */
    protected static Intent tapFor(Activity screen, String label, Class<?> target) {
        tap(screen, label);
        Intent intent = nextStarted(screen);
        assertEquals(label, target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps each label and checks that the page of the website key after it opens. */
    protected static void assertPages(Activity screen, String... labelsAndKeys) {
        for (int i = 0; i < labelsAndKeys.length; i += 2) {
            tap(screen, labelsAndKeys[i]);
            assertEquals(labelsAndKeys[i], Uri.parse("https://www.library.example/" + labelsAndKeys[i + 1]),
                    nextStarted(screen).getData());
        }
    }

    protected static CTPatronAccount patron(String name, String barcode, String password) {
        CTPatronAccount patron = new CTPatronAccount();
        patron.name = name;
        patron.barcode = barcode;
        patron.password = password;
        return patron;
    }

    /** Stores a patron of the stand-in's data (stubs/server/data/patrons.json) as an account. */
    protected CTPatronAccount storeAccount(String name, String barcode, String password) {
        CTPatronAccount patron = patron(name, barcode, password);
        CTAccountManager.sharedInstance(app).addAccount(patron);
        return patron;
    }
}
