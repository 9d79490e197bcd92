/*
 * Startup screen that decides where the app goes next. onCreate asks for phone-state permission
 * when it is needed, and decides from the stored refresh interval and last playlist time whether
 * the playlist needs a refresh. onResume then either reuses the last state or runs NetworkingTask,
 * which posts the device info to the backend and fills the user fields from the reply. When a
 * refresh is due and the user has playlist URLs, each URL is fetched and chained into one stream
 * behind a JSON header. That stream is uploaded before applyUserState stores the reply and opens
 * the matching screen. The firstRun file decides whether the next resume repeats the network step.
 */
package ixnolix.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.DeviceInfo;
import app.util.ErrorLog;
import app.util.FileStore;
import app.util.HttpClient;

import com.ralsadex.cec.GuideMenuActivity;

import ixnolix.app.common.App;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessActivity extends Activity {

    private static final int PHONE_PERMISSION_REQUEST = 1;

    /**
     * Starts empty so buildPlaylist always has a stream to append to; after a build it holds every
     * playlist chained in order.
     */
    private InputStream playlistStream = new InputStream() {
        @Override
        public int read() {
            return -1;
        }
    };

    // Default refresh index is derived from the size of the refresh option list
    int defaultRefresh = App.PLIST_REFRESH.size() - 3;
    int refreshInterval = defaultRefresh;

    /**
     * Kept so that onDestroy, and fetchUserData itself, can cancel it, which stops onPostExecute
     * from running.
     */
    private AsyncTask<Void, Integer, String> task;

    private TextView versionStatusView;
    private ArrayList<String> playlistUrls;
    private ArrayList<String> epgUrls;
    private int urlCount;
    private String user;
    private String serial;
    private String privateFlag;
    private String extUrl;
    private String epgUrl;
    private String gpToken;
    private String vkToken;
    private String deviceStatus;
    private String newVersion;
    private String epgId;
    private String secret;
    private String localXml;

    private String scriptsUrl="https://scr.portal.example/scripts/";
    private String commonUrl="https://scr.portal.example/common/";
    /**
     * Stays true until checkPlistUpdate or the server reply decides otherwise.
     */
    private boolean plistUpdate = true;

    /**
     * Seconds since the epoch of the last upload; it is 0 when no time is stored or the stored
     * value cannot be parsed.
     */
    private Integer plistTime;
    private boolean phonePermissionGranted = false;

    /**
     * Sets plistUpdate from the stored interval and time. Interval 0, no stored time, or a pending
     * plistUpdate file always triggers a refresh. Intervals 2 to 8 refresh after 1, 3, 6, 12, 24,
     * 72 or 168 hours, and any other interval, including 1, never refreshes here. For example,
     * with interval 3 and a time stored 10801 seconds ago, a refresh is due. A due refresh deletes
     * firstRun so that onResume runs the network step, and the plistUpdate file is always
     * consumed.
     */
    private void checkPlistUpdate() {
        loadRefresh();
        loadPlistTime();

        long unixTime = System.currentTimeMillis() / 1000L;

        if (refreshInterval == 0 || plistTime == 0 || !FileStore.readFile("plistUpdate").isEmpty()) {
            plistUpdate = true;
        } else {
            if (refreshInterval == 2 && (unixTime - plistTime) > 3600) {
                plistUpdate = true;
            } else if (refreshInterval == 3 && (unixTime - plistTime) > 10800) {
                plistUpdate = true;
            } else if (refreshInterval == 4 && (unixTime - plistTime) > 21600) {
                plistUpdate = true;
            } else if (refreshInterval == 5 && (unixTime - plistTime) > 43200) {
                plistUpdate = true;
            } else if (refreshInterval == 6 && (unixTime - plistTime) > 86400) {
                plistUpdate = true;
            } else if (refreshInterval == 7 && (unixTime - plistTime) > 259200) {
                plistUpdate = true;
            } else if (refreshInterval == 8 && (unixTime - plistTime) > 604800) {
                plistUpdate = true;
            } else {
                plistUpdate = false;
            }
        }

        if (plistUpdate) {
            FileStore.deleteFile("firstRun");
        }

        FileStore.deleteFile("plistUpdate");
    }

    private void loadPlistTime() {
        // Any unreadable value falls back to 0, which checkPlistUpdate treats as never uploaded,
        // so a refresh is forced.
        if (!FileStore.readFile("plistTime").isEmpty()) {
            try {
                plistTime = Integer.parseInt(FileStore.readFile("plistTime"));
            } catch (NumberFormatException e) {
                plistTime = 0;
            }
        } else {
            plistTime = 0;
        }
    }

    // Chains all playlist streams, then uploads them in one request
    private void buildPlaylist(int index) {

        InputStream inputStream;

        // Recurses once per URL, from index 0 to urlCount - 1; with two URLs the result is header,
        // separator, first stream, separator, second stream. Each stream is opened here but only
        // read when the upload sends the chain.
        if (index < urlCount) {
            String urlType = "plist";

            // A URL that is also listed as a guide URL is read as XMLTV, unless localXml is "0".
            if (epgUrls.contains(playlistUrls.get(index)) && !localXml.equals("0")) {
                urlType = "xml";
            }

            inputStream = HttpClient.openStream(playlistUrls.get(index), urlType);

            if (inputStream == null) {
                // A URL that cannot be fetched is replaced by a short text section naming its
                // 1-based number, so the upload still has one section per URL.
                String errorEntry = "group,URL Nr. " + (index + 1) + " Error!" + "\n"
                        + "ext,Check playlist Nr. " + (index + 1) + " URL!,Check_your_playlist_URL";

                inputStream = new ByteArrayInputStream(errorEntry.getBytes());
            }

            // The separator line comes before every section, including the first.
            SequenceInputStream plistSeparatorStream = new SequenceInputStream(new ByteArrayInputStream("\n#EXTPLIST\n".getBytes()), inputStream);

            playlistStream = new SequenceInputStream(playlistStream, plistSeparatorStream);

            buildPlaylist(index + 1);
        } else {
            ErrorLog.logMessage("Server upload...");

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < playlistUrls.size(); i++) {
                jsonArray.put(playlistUrls.get(i));
            }
            JSONObject plistData = new JSONObject();
            try {
                plistData.put("user", user);
                plistData.put("serial", serial);
                plistData.put("keep", privateFlag);
                plistData.put("urls", jsonArray);
            } catch (JSONException e) {
                ErrorLog.logException(e);
            }

            // The JSON header with user, serial, keep flag and URL list goes in front of all
            // sections, followed directly by the first separator's newline.
            playlistStream = new SequenceInputStream(new ByteArrayInputStream(plistData.toString().getBytes()), playlistStream);

            HttpClient.upload(scriptsUrl + "process_upload_blob.php", playlistStream);
            // The time is saved after the upload whatever its HTTP result, because upload reports
            // failure only in the log.
            savePlistTime();
        }
    }

    /**
     * Missing or unparsable values fall back to defaultRefresh.
     */
    private void loadRefresh() {
        if (!FileStore.readFile("plistRefresh").isEmpty()) {
            try {
                refreshInterval = Integer.parseInt(FileStore.readFile("plistRefresh"));
            } catch (NumberFormatException e) {
                refreshInterval = defaultRefresh;
            }
        } else {
            refreshInterval = defaultRefresh;
        }
    }

    /**
     * Runs on NetworkingTask's background thread. optString gives "" for missing keys, so every
     * field is non-null once a reply has been parsed.
     */
    private void fetchUserData(JSONObject deviceConfig) {

        String dataResult;
        JSONObject userData;

        dataResult = HttpClient.post(commonUrl + "go_android_local.php?ver=" + App.MY_VERSION, deviceConfig);

        userData = HttpClient.parseJson(dataResult);

        if (userData != null) {

            user = userData.optString("user");
            serial = userData.optString("serial");
            privateFlag = userData.optString("private");
            extUrl = userData.optString("extUrl");
            epgUrl = userData.optString("epgUrl");
            gpToken = userData.optString("gpToken");
            vkToken = userData.optString("vkToken");
            deviceStatus = userData.optString("status");
            newVersion = userData.optString("newVersion");
            epgId = userData.optString("epgId");
            secret = userData.optString("secret");
            localXml = userData.optString("localXml");

            // The server can override the local decision: "0" skips the refresh and "2" forces it,
            // while any other value keeps what checkPlistUpdate decided.
            if (userData.optString("plistUpdate").equals("0")) {
                plistUpdate = false;
            } else if (userData.optString("plistUpdate").equals("2")) {
                plistUpdate = true;
            }

            if (!plistUpdate) {
                // download not needed
                applyUserState();
                // applyUserState has already run on this background thread, so cancelling the task
                // stops onPostExecute from calling it a second time.
                if (task != null) task.cancel(true);
            } else {
                // download needed

                if (!extUrl.isEmpty() && (!user.equals("demo")
                        && !user.equals("nolist")
                        && !user.equals("default")
                        && !user.equals("default-apk")
                )) {

                    // Only a user with URLs whose name is not one of the special names uploads;
                    // the special names go straight to applyUserState.
                    playlistUrls = HttpClient.splitList(extUrl);
                    epgUrls = HttpClient.splitList(epgUrl);
                    urlCount = playlistUrls.size();

                    deviceConfig = new JSONObject();

                    // The task is not cancelled on this path, so onPostExecute calls
                    // applyUserState once the upload has finished.
                    buildPlaylist(0);

                } else {
                    applyUserState();
                    if (task != null) task.cancel(true);
                }
            }

        } else {
            // Connection or JSON processing error
            onConnectionFailed();
            // Cancelled so that onPostExecute does not run applyUserState while the user fields
            // are still unset.
            if (task != null) task.cancel(true);
        }
    }

    private void onConnectionFailed() {
        ErrorLog.logMessage("Connection Failed");

        // With a stored user and channel data, the player opens on what is cached. Otherwise the
        // user is set to nolist, with group 0 and channel 1, before the no-list screen opens.
        if (!FileStore.readFile("myUzer").isEmpty() && !FileStore.readFile("chData").isEmpty()) {
            startActivity(new Intent(this, FullscreenActivity.class));
        } else {
            FileStore.writeFile("myUzer", "nolist");
            FileStore.writeFile("currentGroup", "0");
            FileStore.writeFile("currentChannel", "1");
            startActivity(new Intent(this, NoListActivity.class));
        }
    }

    /**
     * Stores the reply fields and opens the next screen, so fetchUserData must have filled the
     * fields first. chListUpdate survives only in private mode "2" during a refresh.
     */
    private void applyUserState() {
        FileStore.writeFile("myUzer", user);
        FileStore.writeFile("gpToken", gpToken);
        FileStore.writeFile("vkToken", vkToken);
        FileStore.writeFile("deviceStatus", deviceStatus);
        FileStore.writeFile("newVersion", newVersion);
        FileStore.writeFile("epgId", epgId);
        FileStore.writeFile("secret", secret);

        if (privateFlag.equals("1")) {

            FileStore.writeFile("privateList", "1");

            FileStore.deleteFile("chListUpdate");

        } else if (privateFlag.equals("2")) {

            FileStore.writeFile("privateList", "2");

            if (plistUpdate) {
                FileStore.writeFile("chListUpdate", "1");
            } else {
                FileStore.deleteFile("chListUpdate");
            }

            if (extUrl.isEmpty())
                FileStore.deleteFile("extUrl");

        } else {

            FileStore.deleteFile("privateList");
            FileStore.deleteFile("chListUpdate");

        }

        if (!extUrl.isEmpty()) {
            FileStore.writeFile("extUrl", extUrl);
        } else {
            FileStore.deleteFile("extUrl");
        }

        // demo and nolist also lose extUrl, just after it was written, while default and
        // default-apk lead to billing and trial screens and every other user goes to the player.
        if (user.equals("demo") || user.equals("nolist")) {
            FileStore.deleteFile("extUrl");
            startActivity(new Intent(this, NoListActivity.class));
        } else if (user.equals("default")) {
            startActivity(new Intent(this, InAppBillingActivity.class));
        } else if (user.equals("default-apk")) {
            startActivity(new Intent(this, TrialExpiredActivity.class));
        } else {
            startActivity(new Intent(this, FullscreenActivity.class));
        }
    }

    private void savePlistTime() {
        // Stored in seconds since the epoch, the unit checkPlistUpdate compares against.
        FileStore.writeFile("plistTime", String.valueOf(System.currentTimeMillis() / 1000L));
    }

    public void hideSystemUi() {
        // Hides the status and navigation bars in sticky immersive mode; onResume applies this
        // again each time.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing firstRun makes the next resume run the network step again.
        FileStore.deleteFile("firstRun");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ErrorLog.logMessage("onCreate " + getClass().getSimpleName());

        // Lifts StrictMode's thread-policy checks for this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.main);
        App application = (App) getApplication();
        application.getTracker();

        FirebaseAnalytics.getInstance(this);

        versionStatusView = (TextView) findViewById(R.id.versionStatus);

        // Read once here, and used by the P-and-later branches in both onCreate and onResume.
        phonePermissionGranted = checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!phonePermissionGranted) {
                FileStore.deleteFile("phone");

                // Asked before and refused: the screen is left instead of asking again.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    ErrorLog.logMessage("Ask Again Callback");
                    AccessActivity.this.onBackPressed();
                } else {
                    // The answer arrives in onRequestPermissionsResult, which records it in the
                    // phone file.
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_PERMISSION_REQUEST);
                }
            }
        }
        // Runs on every create, before the first onResume reads firstRun.
        checkPlistUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ErrorLog.logMessage("onDestroy " + getClass().getSimpleName());
        if (task != null) task.cancel(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PHONE_PERMISSION_REQUEST) {
            // Whatever the answer, the phone state was asked for once.
            ErrorLog.logMessage("Full Callback");
            FileStore.writeFile("phone", "1");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ErrorLog.logMessage("onResume " + getClass().getSimpleName());
        String versionStatusData;

        hideSystemUi();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Until the permission is granted or has been answered once, resume does nothing; the
            // answer writes the phone file, so a later resume continues.
            if (!phonePermissionGranted && FileStore.readFile("phone").isEmpty()) {
                return;
            }
        }

        // With newVersion "0" the notice is left as the layout sets it, "1" shows it without a
        // version number, and any other text is shown as the version.
        if (!FileStore.readFile("newVersion").isEmpty()) {
            versionStatusData = FileStore.readFile("newVersion");
            if (!versionStatusData.equals("0")) {
                versionStatusView.setVisibility(View.VISIBLE);
                if (!versionStatusData.equals("1")) {
                    versionStatusView.setText(getResources().getString(R.string.updated_version) + versionStatusData + " is available");
                } else {
                    versionStatusView.setText(getResources().getString(R.string.updated_version) + " is available");
                }
            }
        }

        // Any navigation type other than 2 goes to MyListActivity and skips the backend step.
        if (getResources().getConfiguration().navigation != 2) {
            startActivity(new Intent(this, MyListActivity.class));
        } else {
            if (FileStore.readFile("firstRun").isEmpty()) {
                ErrorLog.logMessage("Getting user device info!..");
                // Assigned before it runs, so that its own cancel() can stop onPostExecute.
                task = new NetworkingTask();
                task.execute();
            } else {
                // A lastState of "archive" reopens the guide, and any other state, or none, opens
                // the player.
                ErrorLog.logMessage(FileStore.readFile("lastState"));
                if (!FileStore.readFile("lastState").isEmpty()) {
                    if (FileStore.readFile("lastState").equals("archive")) {
                        startActivity(new Intent(this, GuideMenuActivity.class));
                    } else {
                        startActivity(new Intent(this, FullscreenActivity.class));
                    }
                } else {
                    startActivity(new Intent(this, FullscreenActivity.class));
                }
            }
        }
        // Written after every resume that passes the permission check, so the network step runs
        // only once until firstRun is deleted again.
        FileStore.writeFile("firstRun", "on");
    }

    @Override
    public void onStart() {
        super.onStart();
        ErrorLog.logMessage("onStart " + getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        ErrorLog.logMessage("onStop " + getClass().getSimpleName());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Runs fetchUserData off the main thread. onPostExecute runs only when fetchUserData did not
     * cancel the task, which happens only on the upload path.
     */
    private class NetworkingTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... voids) {
            ErrorLog.logMessage("NetworkingTask doInBackground!");
            fetchUserData(DeviceInfo.buildDeviceInfo());
            return "done!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ErrorLog.logMessage("NetworkingTask onPostExecute " + result);
            applyUserState();
        }

        @Override
        protected void onPreExecute() {
            ErrorLog.logMessage("NetworkingTask onPreExecute!");
        }
    }
}
