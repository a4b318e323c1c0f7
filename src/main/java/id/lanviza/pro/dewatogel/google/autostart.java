/*
 * Broadcast receiver that, on whatever broadcast it is registered for, starts the messaging
 * service and logs that it ran.
 */
package id.lanviza.pro.dewatogel.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class autostart extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent){
       context.startService(new Intent(context, FireBaseMessaging.class));
        Log.i("Autostart", "started");
    }
}
