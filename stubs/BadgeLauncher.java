/*
 * Stand-in for a launcher that shows badges: it takes ShortcutBadger's badge update and prints the
 * count it got.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BadgeLauncher extends BroadcastReceiver {
    private static final String ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    /** Makes the launcher known to the package manager, where ShortcutBadger looks for it. */
    static void install(Application app) throws Exception {
        ComponentName launcher = new ComponentName(app, BadgeLauncher.class);
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(ACTION));
        app.registerReceiver(new BadgeLauncher(), new IntentFilter(ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("  badge launcher: badge_count=" + intent.getIntExtra("badge_count", -1));
    }
}
