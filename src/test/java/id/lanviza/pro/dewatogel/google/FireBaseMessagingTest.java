/*
 * Feeds data messages straight to FireBaseMessaging.onMessageReceived and checks each effect: rows
 * stored per target in DWTGDB, a notification only while RUNNING is "false", a MESSAGING_ACTION
 * broadcast for every message, and a badge-count broadcast. A repeated messageID is neither stored
 * nor notified. A message without data touches nothing.
 */
package id.lanviza.pro.dewatogel.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import id.lanviza.pro.dewatogel.MainActivity;
import id.lanviza.pro.dewatogel.storage.DWTGDB;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FireBaseMessagingTest {
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every notify call, so tests can count posted notifications and read them
     * back by id.
     */
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @Before
    public void launcherShowsBadgesAndScreenIsInBackground() throws Exception {
        // Adds a receiver with a BADGE_COUNT_UPDATE filter, so that a package-manager query for
        // that action finds one receiver.
        ComponentName launcher = new ComponentName("launcher", "launcher.Badge");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(BADGE));
        // Every test starts with the screen in the background, the state in which notifications
        // are posted.
        setRunning("false");
    }

    @Test
    public void dataMessageIsStoredNotifiedBroadcastAndBadged() {
        receive("m1", "first");
        receive("m2", "second");

        List<String[]> rows = new DWTGDB().readNotif(app, "news", 10);
        assertEquals(2, rows.size());
        // readNotif lists rows newest first: id 2, then id 1, with ids numbered in arrival order.
        assertEquals("2", rows.get(0)[0]);
        assertEquals("1", rows.get(1)[0]);
        assertEquals("Title m1", rows.get(1)[1]);
        // Column 5 is the read flag, which is "0" for a new row.
        assertEquals("0", rows.get(1)[5]);

        Notification notification = notifications.getNotification(0);
        assertEquals("DEWATOGEL", notification.extras.getString(Notification.EXTRA_TITLE));
        // Both messages used notification id 0, so the second replaced the first. The text shown
        // is NotifMessage, under a fixed title.
        assertEquals("second", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The sound URI is built from the package name and a resource id. The next assertion
        // checks that this id is a raw resource.
        assertEquals(Uri.parse("android.resource://id.lanviza.pro.dewatogel/2131623936"), notification.sound);
        assertEquals("raw", app.getResources().getResourceTypeName(2131623936));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        assertEquals(2, broadcasts(FireBaseMessaging.MESSAGING_ACTION).size());
        // One badge broadcast goes out per message, carrying the row count at that point: 1, then
        // 2.
        assertEquals(List.of(1, 2), broadcasts(BADGE).stream()
                .map(i -> i.getIntExtra("badge_count", -1)).collect(Collectors.toList()));
    }

    @Test
    public void repeatedMessageIdIsNotStoredNorNotifiedButBroadcast() {
        receive("m1", "first");
        // Clearing the first notification lets the next assertion show that the repeat posts
        // nothing.
        app.getSystemService(NotificationManager.class).cancelAll();
        receive("m1", "again");

        assertEquals(1, new DWTGDB().CountAllNotif(app, "news"));
        assertEquals(0, notifications.size());
        // The repeat is still broadcast, even though storage and notification skip it.
        assertEquals(2, broadcasts(FireBaseMessaging.MESSAGING_ACTION).size());
    }

    @Test
    public void noNotificationWhileTheScreenIsInFront() {
        setRunning("true");
        receive("m1", "first");

        // The row is stored and counted as unread even when no notification is posted.
        assertEquals(1, new DWTGDB().CountNotif(app, "news"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void messageWithoutDataDoesNothing() {
        Robolectric.setupService(FireBaseMessaging.class).onMessageReceived(new RemoteMessage(new Bundle()));

        // The database file is never created, so the service stops before it opens DWTGDB.
        assertFalse(app.getDatabasePath(DWTGDB.DATABASE_NAME).exists());
        assertEquals(0, notifications.size());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    /**
     * Only messageID and NotifMessage vary. The title embeds the messageID so that stored rows can
     * be told apart.
     */
    private void receive(String messageID, String text) {
        Bundle data = new Bundle();
        data.putString("target", "news");
        data.putString("title", "Title " + messageID);
        data.putString("body", "Body");
        data.putString("isLink", "0");
        data.putString("LinkURI", "");
        data.putString("messageID", messageID);
        data.putString("NotifMessage", text);
        Robolectric.setupService(FireBaseMessaging.class).onMessageReceived(new RemoteMessage(data));
    }

    private void setRunning(String value) {
        // commit() writes synchronously, so the flag is in place before the next message is
        // handled.
        app.getSharedPreferences("true", 0).edit().putString("RUNNING", value).commit();
    }

    private List<Intent> broadcasts(String action) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }
}
