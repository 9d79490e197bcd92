/*
 * Application-wide shared state. onCreate fills the static context, one OkHttpClient that the
 * player also uses, and the version name. The lazy getters build the player's data-source factory
 * and the analytics tracker on first use. Screens read and write the public static flags directly,
 * so those values live only as long as the process. The static helpers check text and turn hex
 * keys into the base64 form that ClearKey uses.
 */
package ixnolix.app.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import androidx.media3.datasource.okhttp.OkHttpDataSource;

import app.util.ErrorLog;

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

    /** The player's settings and device traits. */
    public static final boolean AMAZON_TV = "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    public static String versionName = "";
    public static boolean pageButtonUsed;
    public static boolean forceMenu;
    public static boolean forceDisplayModes;
    public static boolean mediaButtonPressed;
    public static boolean inBackground;

    private Tracker tracker;
    private OkHttpDataSource.Factory dataSourceFactory;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept as the application context so that the static reference outlives any screen.
        context = getApplicationContext();
        okHttpClient = new OkHttpClient();
        // The player gets the same client instance, so both share one connection pool and one set
        // of settings.
        exoOkHttpClient = okHttpClient;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // On failure versionName keeps its empty default.
            ErrorLog.logException(ex);
        }
    }

    /** The player's HTTP data source: one factory, given each channel's headers before it plays. */
    public synchronized OkHttpDataSource.Factory getDataSourceFactory() {
        // The factory is built on exoOkHttpClient, so the first call must come after onCreate. The
        // method is synchronized so that concurrent first calls still share one factory.
        if (dataSourceFactory == null) {
            dataSourceFactory = new OkHttpDataSource.Factory(exoOkHttpClient);
        }
        return dataSourceFactory;
    }

    public static boolean isEmpty(String text) {
        // Text made only of whitespace counts as empty because it is trimmed first.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isHex(String text) {
        // The match is case-insensitive and covers the whole string: one or more pairs of digits.
        // An empty or odd-length string gives false.
        return text.matches("(?i)([0-9a-f]{2})+");
    }

    /** Hex digits to unpadded URL-safe base64, as ClearKey licences write key ids and keys. */
    public static String toBase64(String hex) {
        // Two hex digits make one byte. For example, "0aff" becomes the bytes 0x0a and 0xff, which
        // encode as "Cv8". A string that passes isHex has no digit left over.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt gives a value from 0 to 255 and the cast keeps the low eight bits, so "ff"
            // becomes -1 as a byte.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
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
