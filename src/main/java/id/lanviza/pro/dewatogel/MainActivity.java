/*
 * Records in shared preferences whether this screen is resumed, flipping RUNNING on every resume
 * and pause.
 */
package id.lanviza.pro.dewatogel;

import android.app.Activity;

/**
 * Opened by the launcher and by a tap on the notification. RUNNING in the preferences file "true"
 * is "true" while this screen is in front, so FireBaseMessaging posts no notification then.
 */
public class MainActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        setRUNNING("true");
    }

    @Override
    protected void onPause() {
        super.onPause();
        setRUNNING("false");
    }

    private void setRUNNING(String value) {
        // apply() changes the in-memory copy at once and saves to disk later, so readers in this
        // process see the new value immediately.
        getSharedPreferences("true", MODE_PRIVATE).edit().putString("RUNNING", value).apply();
    }
}
