/*
 * Handles each incoming Firebase data message by storing its payload as a row in the target's
 * SQLite table through DWTGDB. It then shows a system notification only when two shared-preference
 * flags both read "false". Whether or not the insert worked, it broadcasts MESSAGING_ACTION and
 * sets the launcher badge to the target's unread count. Messages whose data map is empty are
 * ignored. sendNotification builds nearly the same notification for three API ranges.
 */
package id.lanviza.pro.dewatogel.google;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import id.lanviza.pro.dewatogel.MainActivity;
import id.lanviza.pro.dewatogel.R;
import id.lanviza.pro.dewatogel.storage.DWTGDB;

import java.util.Objects;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Service the messaging library invokes per incoming message; apart from the action constant it
 * keeps no fields, so all state lives in shared preferences and the database.
 */
public class FireBaseMessaging extends FirebaseMessagingService {

    /**
     * Action of the broadcast sent after each data message; it carries no extras, so receivers
     * must read the database to find the new row.
     */
    public static final String MESSAGING_ACTION = "MESSAGING_ACTION";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both flags come from the private preferences file named "true". An unwritten PERMISSON
        // defaults to "false" and allows the notification, while an unwritten RUNNING defaults to
        // "0" and blocks it.
        String RUNNING = checkRUNING();
        String PERMISSON = getSharedPreferences("true", MODE_PRIVATE).getString("PERMISSON", "false");
        // Any of the seven keys below may be missing from the payload and then comes back as null.
        if (remoteMessage.getData().size() > 0) {
            String targetname = remoteMessage.getData().get("target");
            String title = remoteMessage.getData().get("title");
            String content = remoteMessage.getData().get("body");
            String isLink = remoteMessage.getData().get("isLink");
            String LinkURI = remoteMessage.getData().get("LinkURI");
            String messageID = remoteMessage.getData().get("messageID");
            String NotifMessage = remoteMessage.getData().get("NotifMessage");
            DWTGDB manager = new DWTGDB();
            // The table has to exist before the id lookup and insert query it; CREATE TABLE IF NOT
            // EXISTS lets this run on every message.
            manager.CreateNotifDb(getApplicationContext(), targetname);
            // The new id is one past the highest stored id: with ids 1 to 5 present this gives 6,
            // and an empty table returns 0 so the first row gets 1.
            int last_id = manager.getlastidnotif(getApplicationContext(), targetname) + 1;
            Log.d("RUNNING", RUNNING);
            try {
                // A repeated messageID or id breaks a table constraint, so execSQL throws and the
                // notification is skipped; null payload fields are stored as the text "null".
                manager.InsertNotif(getApplicationContext(),targetname,last_id,title,content,isLink,LinkURI,messageID);
                // java.util.Objects exists only from API 19, so older devices compare with
                // String.equals instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Objects.equals(PERMISSON, "false") && Objects.equals(RUNNING, "false")) {
                        sendNotification(NotifMessage);
                    }
                } else {
                    if (PERMISSON.equals("false") && RUNNING.equals("false")) {
                        sendNotification(NotifMessage);
                    }
                }
            } catch (Exception e) {
                // failures are ignored so the broadcast and badge update still run
            }

            // Sent even when the insert threw, so listeners refresh after every data message.
            Intent intent = new Intent();
            intent.setAction(MESSAGING_ACTION);
            sendBroadcast(intent);
            // The badge shows unread rows of this target only; for example, 3 stored rows with one
            // marked read gives 2.
            int counts = manager.CountNotif(getApplicationContext(), targetname);
            ShortcutBadger.applyCount(getApplicationContext(), counts);
        }
    }

    /**
     * The default "0" never equals "false", so the notification path stays off until something
     * writes the RUNNING key.
     */
    private String checkRUNING() {
        return getSharedPreferences("true", MODE_PRIVATE).getString("RUNNING", "0");
    }

    /**
     * Tapping opens MainActivity with CLEAR_TOP, which brings an existing instance forward and
     * drops the activities above it.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can fire only once, and every
        // call reuses that same request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // The three branches build the same notification; only the oldest API range gets
        // PRIORITY_LOW instead of PRIORITY_HIGH.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri defaultsoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The later setSound with the bundled raw resource replaces the default ringtone URI
            // set earlier. The vibrate pattern waits 0 ms, buzzes 100 ms, pauses 200 ms, then
            // buzzes 300 ms.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_ic_notification)
                    .setContentTitle("DEWATOGEL")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setColor(0xff264361)
                    .setStyle(new NotificationCompat.InboxStyle().addLine(messageBody).setBigContentTitle("DEWATOGEL"))
                    .setOngoing(true)
                    .setSound(defaultsoundUri)
                    .setVibrate(new long[] { 0, 100, 200, 300 })
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSound(Uri.parse("android.resource://id.lanviza.pro.dewatogel/" + R.raw.notification))
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            // The fixed id 0 makes each new notification replace the one already shown rather than
            // stack beside it.
            notificationManager.notify(0, notificationBuilder.build());
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            long[] vibrate = new long[] { 0, 100, 200, 300 };
            Uri defaultsoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_ic_notification)
                    .setContentTitle("DEWATOGEL")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setColor(0xff264361)
                    .setStyle(new NotificationCompat.InboxStyle().addLine(messageBody).setBigContentTitle("DEWATOGEL"))
                    .setOngoing(true)
                    .setSound(defaultsoundUri)
                    .setVibrate(vibrate)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSound(Uri.parse("android.resource://id.lanviza.pro.dewatogel/" + R.raw.notification))
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(0, notificationBuilder.build());
        } else {
            long[] vibrate = new long[] { 0, 100, 200, 300 };
            Uri defaultsoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_ic_notification)
                    .setContentTitle("DEWATOGEL")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setColor(0xff264361)
                    .setStyle(new NotificationCompat.InboxStyle().addLine(messageBody).setBigContentTitle("DEWATOGEL"))
                    .setOngoing(true)
                    .setSound(defaultsoundUri)
                    .setVibrate(vibrate)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setSound(Uri.parse("android.resource://id.lanviza.pro.dewatogel/" + R.raw.notification))
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
