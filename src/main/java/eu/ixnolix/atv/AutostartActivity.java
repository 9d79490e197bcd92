package eu.ixnolix.atv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.ixnolix.atv.common.Logger;
import eu.ixnolix.atv.common.Prefs;

public class AutostartActivity extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Prefs.get("autoStart").isEmpty()) {
            if (Prefs.get("autoStart").equals("1")) {
                if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
                    Logger.log("Autorun started!");
                    Intent i = new Intent(context, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        }
    }
}
