/*
 * A JUnit entry point that configures a Robolectric run from -D system properties, starts the app,
 * and reports where it ends up. It sets the device qualifiers, may start the stub servers, writes
 * stored settings, and may upload a playlist for the stored user before building the start intent.
 * Screens.follow then walks from screen to screen, recording the route, and the last screen's
 * texts are printed and its picture saved.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.util.FileStore;
import app.util.HttpClient;

/**
 * Starts the program under Robolectric as its user would, follows the screens it opens, then
 * prints the texts of the last one and saves its picture. Settings (-D...):
 * start.activity  the activity class to start (default: the launcher of the manifest)
 * start.extras    intent extras, k=v,k=v (strings; "true"/"false" as booleans)
 * start.files     stored settings to write first, k=v,k=v (for example the state a passed licence check leaves)
 * start.playlist  an M3U file uploaded first for the user in start.files (myUzer), as the launcher
 *                 uploads a licensed user's list
 * start.device    "tv" (D-pad, default) or "touch"
 * start.servers   "on" (default): the stub server in stubs/ answers; "off": nothing answers
 * start.seconds   how long each screen may work before the next is followed (default 3)
 * start.png       where the picture goes (default target/screen.png)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String device = System.getProperty("start.device", "tv");
        // These are the same qualifiers the tests use for TV and phone.
        RuntimeEnvironment.setQualifiers(device.equals("touch") ? "w411dp-h891dp-port-finger-nonav" : "w960dp-h540dp-land-dpad");
        // Any value other than "off" starts the stub servers.
        if (!System.getProperty("start.servers", "on").equals("off")) Screens.startServers();
        for (String[] kv : pairs(System.getProperty("start.files", ""))) FileStore.writeFile(kv[0], kv[1]);
        String playlist = System.getProperty("start.playlist", "");
        if (!playlist.isEmpty()) {
            // The upload body is a JSON line naming the user from myUzer, a #EXTPLIST marker line,
            // and then the file, joined as one stream; myUzer must be set through start.files
            // first.
            String header = "{\"user\":\"" + FileStore.readFile("myUzer") + "\",\"urls\":[]}\n#EXTPLIST\n";
            HttpClient.upload("https://scr.portal.example/scripts/process_upload_blob.php", new SequenceInputStream(
                    new ByteArrayInputStream(header.getBytes()), new FileInputStream(playlist)));
        }

        Intent intent = new Intent();
        String activity = System.getProperty("start.activity", "");
        if (activity.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            // Without start.activity, the first launcher activity of the app's own package is
            // started.
            activity = launchers.get(0).activityInfo.name;
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), activity);
        for (String[] kv : pairs(System.getProperty("start.extras", ""))) {
            // Only the exact strings "true" and "false" become booleans; every other value stays a
            // string.
            if (kv[1].equals("true") || kv[1].equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }

        List<String> route = new ArrayList<>();
        // start.seconds is in seconds and is converted to milliseconds: the default of 3 gives
        // each screen 3000 ms.
        Activity shown = Screens.follow(intent, 1000L * Integer.getInteger("start.seconds", 3), route);
        System.out.println("Route: " + String.join(" -> ", route));
        System.out.println("Screen: " + shown.getClass().getName());
        for (String text : Screens.texts(shown)) System.out.println("  | " + text);
        String png = System.getProperty("start.png", "target/screen.png");
        Screens.screenshot(shown, png);
        System.out.println("Picture: " + png);
    }

    /**
     * Splits "k=v,k=v" at commas and each item at its first '=', so a value may contain '=' but
     * not ','.
     */
    private static List<String[]> pairs(String list) {
        List<String[]> pairs = new ArrayList<>();
        for (String item : list.split(",")) {
            int eq = item.indexOf('=');
            // Items with no '=', or with '=' first, are skipped, so an empty setting gives no
            // pairs.
            if (eq > 0) pairs.add(new String[]{item.substring(0, eq), item.substring(eq + 1)});
        }
        return pairs;
    }
}
