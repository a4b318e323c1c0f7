/*
 * Checks under Robolectric that MainActivity's RUNNING preference follows its lifecycle: setup()
 * resumes it, pause() clears the flag and resume() sets it again.
 */
package id.lanviza.pro.dewatogel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void runningIsTrueOnlyWhileTheScreenIsInFront() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("true", running());
        screen.pause();
        assertEquals("false", running());
        screen.resume();
        assertEquals("true", running());
    }

    private static String running() {
        // Reads the same file and key that MainActivity writes. The default "0" differs from both
        // written values, so a missing write fails the test.
        return RuntimeEnvironment.getApplication().getSharedPreferences("true", 0).getString("RUNNING", "0");
    }
}
