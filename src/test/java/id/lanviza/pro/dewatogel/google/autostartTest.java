/*
 * Checks that delivering ACTION_BOOT_COMPLETED to the app leads it to start the FireBaseMessaging
 * service.
 */
package id.lanviza.pro.dewatogel.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class autostartTest {

    @Test
    public void bootStartsTheMessagingService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is dispatched on the main looper. The looper must be idled before the
        // started service is recorded.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(FireBaseMessaging.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
