/*
 * Runs a foreground service that listens for screen-on, user-present and dream-stopped broadcasts
 * and, when the stored "autoStart" value is "1", brings AccessActivity to the front. Outside
 * callers use startIfNeeded and stopIfRunning. onCreate creates the notification channel, promotes
 * the service to the foreground, and registers the wake receiver only if that promotion worked.
 * onDestroy unregisters the receiver. The isForegroundStarted field lets onStartCommand call the
 * promotion again without repeating startForeground.
 */
package ixnolix.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.util.ErrorLog;
import app.util.FileStore;

public class AutostartService extends Service {

    private static final String CHANNEL_ID = "autostart_wake_channel";
    /**
     * A fixed, non-zero id, which startForeground requires.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Set once the promotion succeeds, and also on versions below API 26, where no promotion
     * happens. After that, later calls return early.
     */
    private boolean isForegroundStarted = false;

    /**
     * Stays null until registerWakeReceiver runs. onDestroy uses it as the "is registered" flag.
     */
    private BroadcastReceiver wakeReceiver;

    /**
     * Notification channels exist only from API 26. Minimum importance with no badge keeps the
     * ongoing notification as quiet as possible.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Autostart Wake Service",
                    NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * The null check means each service instance registers at most one receiver.
     */
    private void registerWakeReceiver() {
        if (wakeReceiver == null) {
            wakeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent != null ? intent.getAction() : null;
                    ErrorLog.logMessage("AutostartService wakeReceiver received: " + action);

                    // The value is read again on every broadcast, so switching autostart off takes
                    // effect without stopping the service.
                    if ("1".equals(FileStore.readFile("autoStart"))) {
                        ErrorLog.logMessage("Waking up Smart IPTV for action: " + action);

                        Intent launchIntent = new Intent(context, AccessActivity.class);
                        // NEW_TASK is needed because the service context is not an activity.
                        // REORDER_TO_FRONT brings an existing AccessActivity forward instead of
                        // stacking a new one.
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // A failed launch is logged, not thrown, so it cannot crash the service
                        // from inside the broadcast callback.
                        try {
                            context.startActivity(launchIntent);
                        } catch (Exception e) {
                            ErrorLog.logException(e);
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Also wake when a dream (screensaver) stops
            filter.addAction(Intent.ACTION_DREAMING_STOPPED);

            // The exported flag argument exists from API 33. Not exporting the receiver blocks
            // other apps from sending to it, while these system broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(wakeReceiver, filter, RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(wakeReceiver, filter);
            }
        }
    }

    /**
     * Returns whether the service is now in the foreground. On failure it stops the service and
     * returns false, so onCreate skips the receiver and onStartCommand answers START_NOT_STICKY.
     */
    private boolean startForegroundServiceInternal() {
        if (isForegroundStarted) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle("Smart IPTV Autostart")
                        .setContentText("Monitoring wake up events")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_MIN);

                // From API 34, startForeground must be given a foreground service type. This code
                // passes the special-use type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    startForeground(
                            NOTIFICATION_ID,
                            builder.build(),
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                } else {
                    startForeground(NOTIFICATION_ID, builder.build());
                }
                isForegroundStarted = true;
                return true;
            } catch (Exception e) {
                ErrorLog.logMessage("Failed to promote AutostartService to foreground: " + e.getMessage());
                ErrorLog.logException(e);
                stopSelf();
                return false;
            }
        }
        // Below API 26 there is no foreground promotion step, so the service simply counts as
        // started.
        isForegroundStarted = true;
        return true;
    }

    /**
     * Does nothing unless autostart is "1". From API 26 it uses startForegroundService, which
     * obliges the service to call startForeground soon; onCreate does that.
     */
    public static void startIfNeeded(Context context) {
        if (context == null) return;

        if ("1".equals(FileStore.readFile("autoStart"))) {
            try {
                Intent serviceIntent = new Intent(context, AutostartService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            } catch (Exception e) {
                ErrorLog.logMessage("Failed to start AutostartService: " + e.getMessage());
                ErrorLog.logException(e);
            }
        }
    }

    /**
     * Stops the service whatever the stored flag says. Errors are logged and not rethrown.
     */
    public static void stopIfRunning(Context context) {
        if (context == null) return;
        try {
            context.stopService(new Intent(context, AutostartService.class));
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ErrorLog.logMessage("AutostartService onCreate");
        createNotificationChannel();
        if (startForegroundServiceInternal()) {
            registerWakeReceiver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ErrorLog.logMessage("AutostartService onDestroy");
        if (wakeReceiver != null) {
            try {
                unregisterReceiver(wakeReceiver);
            } catch (Exception ignored) {}
            wakeReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ErrorLog.logMessage("AutostartService onStartCommand");
        // After a failed promotion the service has already stopped itself, so it asks not to be
        // recreated.
        if (!startForegroundServiceInternal()) {
            return START_NOT_STICKY;
        }
        // Sticky, so the system recreates the service after the process is killed, and onCreate
        // promotes it and registers the receiver again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
