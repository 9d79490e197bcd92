/*
 * Starts AccessActivity in its own task when the device finishes booting, but only if the stored
 * "autoStart" value reads exactly "1".
 */
package eu.ixnolix.atv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.ErrorLog;
import app.util.FileStore;
import ixnolix.app.AccessActivity;

public class AutostartActivity extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!FileStore.readFile("autoStart").isEmpty()) {
            if (FileStore.readFile("autoStart").equals("1")) {
                if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                    ErrorLog.logMessage("Autorun started!");
                    Intent i = new Intent(context, AccessActivity.class);
                    // A receiver's context is not an activity, so the launch needs a new task or
                    // Android refuses to start it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        }
    }
}
