package ixnolix.app.common;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The application: holds the app context and the settings that the screens share.
 */
public class App extends Application {

    /** The app version sent to the account server. */
    public static final int MY_VERSION = 401;

    /** Playlist refresh intervals, by index: on every start, never, 1, 3, 6, 12, 24 hours, 3 and 7 days. */
    public static final List<String> PLIST_REFRESH = Arrays.asList(
            "Always", "Never", "1 hour", "3 hours", "6 hours", "12 hours", "24 hours", "3 days", "7 days");

    public static Context context;
    public static int sdkVersion = Build.VERSION.SDK_INT;

    /** Device-info fields: an id given by the build (none here), the install source and extra fields. */
    public static String customUid;
    public static String source = "google";
    public static Map<String, Object> extraParams;

    public static boolean trialExpired;
    public static boolean menuButtonUsed;
    public static boolean menuIsBack;

    public static OkHttpClient okHttpClient;
    public static OkHttpClient exoOkHttpClient;

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        okHttpClient = new OkHttpClient();
        exoOkHttpClient = okHttpClient;
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("app");
        }
        return tracker;
    }

    /** The accent colour of the app's theme. */
    public static int getThemeBaseColor() {
        return 0xFFBB0026;
    }
}
