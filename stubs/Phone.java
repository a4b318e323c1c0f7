/*
 * Stand-in for the phone: Robolectric runs the app, and this drives it as Android would (boot,
 * launcher, home key, FCM messages, a tap on the notification) and prints what the app did.
 * Start: mvn -q test -Dtest=Phone -Dmessages=stubs/messages.txt
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;

import id.lanviza.pro.dewatogel.google.FireBaseMessaging;
import id.lanviza.pro.dewatogel.storage.DWTGDB;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // The test sends this broadcast itself. On a device, ACTION_BOOT_COMPLETED is a protected
        // broadcast that only the system may send.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("boot: autostart started " + started.getComponent().getClassName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Builds and resumes the launch activity directly, where a device's launcher would start
        // it with startActivity.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        System.out.println("launcher opened " + launch.getComponent().getClassName() + ": RUNNING=" + running());
        screen.pause().stop();
        System.out.println("home key, app in background: RUNNING=" + running());

        BadgeLauncher.install(app);
        FirebaseMessagingService service = Robolectric.buildService(
                Class.forName(started.getComponent().getClassName()).asSubclass(FirebaseMessagingService.class), started).create().get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification last = null;
        long broadcasts = 0;
        for (Bundle message : FcmServer.read(System.getProperty("messages"))) {
            System.out.println("FCM server delivers " + message);
            FcmServer.deliver(message, service);
            String target = message.getString("target");
            if (target != null) {
                for (String[] row : new DWTGDB().readNotif(app, target, 100)) {
                    System.out.println("  stored in " + target + ": " + Arrays.toString(row));
                }
            }
            Notification posted = shadowOf(notifications).getNotification(0);
            if (posted != last) {
                last = posted;
                System.out.println("  notification: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / "
                        + posted.extras.getString(Notification.EXTRA_TEXT) + ", ongoing="
                        + ((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0) + ", sound=" + posted.sound);
            } else {
                System.out.println("  no notification posted");
            }
            long sent = shadowOf(app).getBroadcastIntents().stream()
                    .filter(i -> FireBaseMessaging.MESSAGING_ACTION.equals(i.getAction())).count();
            System.out.println("  " + FireBaseMessaging.MESSAGING_ACTION + " broadcasts sent: " + (sent - broadcasts));
            broadcasts = sent;
            shadowOf(Looper.getMainLooper()).idle();
        }

        if (last != null) {
            last.contentIntent.send();
            System.out.println("tap on the notification opened "
                    + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private String running() {
        return app.getSharedPreferences("true", 0).getString("RUNNING", "0");
    }
}
