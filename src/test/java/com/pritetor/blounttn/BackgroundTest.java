/*
 * Checks the app's background work under Robolectric. A new push token is saved in the default
 * shared preferences under "Token" and must appear as a registration line in registrations.jsonl.
 * Incoming push messages become notifications on the "blounttn" channel that open HomeActivity. A
 * boot broadcast starts BeaconsMonitoringService only when the BEACONS_ENABLED preference is true.
 * The services are created with Robolectric.setupService and their callbacks are called directly,
 * so no real Firebase connection is involved.
 */
package com.pritetor.blounttn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push messages and the beacon services. */
public class BackgroundTest extends AppTest {

    @Test
    public void newTokenIsStoredAndRegistered() {
        // The nanoTime suffix makes the token unique per run, so a line that an earlier run left
        // in registrations.jsonl cannot satisfy the match below.
        String token = "token-" + System.nanoTime();
        Robolectric.setupService(FirebaseInstanceIDService.class).onNewToken(token);
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString("Token", null));

        // The directory comes from the standin.dir system property; if it is unset, getProperty
        // returns null and File resolves the name against the working directory.
        File kept = new File(System.getProperty("standin.dir"), "registrations.jsonl");
        // The registration line may appear only after onNewToken has returned, so the file is
        // polled rather than read once.
        waitFor("the registration", () -> {
            try {
                // The match relies on exact substrings: a colon followed by one space, and the
                // code "blounttn" on the same line as this run's token.
                return kept.isFile() && Files.readAllLines(kept.toPath()).stream()
                        .anyMatch(l -> l.contains("\"token\": \"" + token + "\"") && l.contains("\"code\": \"blounttn\""));
            } catch (Exception e) {
                // A read failure ends the wait as a test failure instead of counting as "not yet".
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void messagesPostNotificationsWithTheirBody() {
        FirebaseInstanceIDService push = Robolectric.setupService(FirebaseInstanceIDService.class);
        push.onMessageReceived(new RemoteMessage("sender", "Story time moved to 11"));
        // A null body must still post a notification; the map below keys it as "", so its text is
        // set to an empty string, since a missing extra would make String.valueOf produce "null".
        push.onMessageReceived(new RemoteMessage("sender", null));

        // Collectors.toMap throws on duplicate keys, so the two bodies must differ; comparing maps
        // checks that there are exactly two notifications without depending on their order.
        Map<String, String> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .collect(Collectors.toMap(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)), Notification::getChannelId));
        assertEquals(Map.of("Story time moved to 11", "blounttn", "", "blounttn"), posted);
        // A tap on a notification opens the app.
        Notification first = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The content intent is a PendingIntent; its saved Intent must name HomeActivity as its
        // component.
        assertEquals(HomeActivity.class.getName(), shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * The preference is written with commit, which is synchronous, before the broadcast so the
     * boot receiver sees the new value. idle runs the queued work, and the next started service
     * (or null) is returned and consumed, so each call sees only its own start.
     */
    private Intent boot(boolean beacons) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("BEACONS_ENABLED", beacons).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsStickyBeaconMonitoringWhenEnabled() {
        assertNull(boot(false));
        assertEquals(BeaconsMonitoringService.class.getName(), boot(true).getComponent().getClassName());

        // A null intent is what the system passes when it restarts a sticky service, so both
        // services must accept it and return START_STICKY.
        assertEquals(Service.START_STICKY, Robolectric.setupService(BeaconsMonitoringService.class).onStartCommand(null, 0, 1));
        assertEquals(Service.START_STICKY, Robolectric.setupService(BluetoothMonitoringService.class).onStartCommand(null, 0, 1));
    }
}
