package eu.ixnolix.atv;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

import app.ixnolix.android.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import eu.ixnolix.atv.common.App;
import eu.ixnolix.atv.common.DataLoader;
import eu.ixnolix.atv.common.DeviceConfig;
import eu.ixnolix.atv.common.Logger;
import eu.ixnolix.atv.common.Prefs;
import eu.ixnolix.atv.common.StreamLoader;

import j.a.c_2;
import j.a.d_2;
import j.a.e_2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private InputStream playlistStream = new InputStream() {
        @Override
        public int read() {
            return -1;
        }
    };

    // Default refresh index is derived from the size of the refresh option list
    int defaultRefresh = App.PLIST_REFRESH.size() - 3;
    int refreshInterval = defaultRefresh;

    private AsyncTask task;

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
    private boolean plistUpdate = true;

    private Integer plistTime;
    private boolean phonePermissionGranted = false;

    private void checkPlistUpdate() {
        loadRefresh();
        loadPlistTime();

        long unixTime = System.currentTimeMillis() / 1000L;

        if (refreshInterval == 0 || plistTime == 0 || !Prefs.get("plistUpdate").isEmpty()) {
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
            Prefs.remove("firstRun");
        }

        Prefs.remove("plistUpdate");
    }

    private void loadPlistTime() {
        if (!Prefs.get("plistTime").isEmpty()) {
            try {
                plistTime = Integer.parseInt(Prefs.get("plistTime"));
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

        if (index < urlCount) {
            String urlType = "plist";

            if (epgUrls.contains(playlistUrls.get(index)) && !localXml.equals("0")) {
                urlType = "xml";
            }

            inputStream = StreamLoader.openUrl(playlistUrls.get(index), urlType);

            if (inputStream == null) {
                String mirrorString = "group,URL Nr. " + (index + 1) + " Error!" + "\n"
                        + "ext,Check playlist Nr. " + (index + 1) + " URL!,Check_your_playlist_URL";

                inputStream = new ByteArrayInputStream(mirrorString.getBytes());
            }

            SequenceInputStream plistSeparatorStream = new SequenceInputStream(new ByteArrayInputStream("\n#EXTPLIST\n".getBytes()), inputStream);

            playlistStream = new SequenceInputStream(playlistStream, plistSeparatorStream);

            buildPlaylist(index + 1);
        } else {
            Logger.log("Server upload...");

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
                Logger.error(e);
            }

            playlistStream = new SequenceInputStream(new ByteArrayInputStream(plistData.toString().getBytes()), playlistStream);

            StreamLoader.upload(scriptsUrl + "process_upload_blob.php", playlistStream);
            savePlistTime();
        }
    }

    private void loadRefresh() {
        if (!Prefs.get("plistRefresh").isEmpty()) {
            try {
                refreshInterval = Integer.parseInt(Prefs.get("plistRefresh"));
            } catch (NumberFormatException e) {
                refreshInterval = defaultRefresh;
            }
        } else {
            refreshInterval = defaultRefresh;
        }
    }

    private void fetchUserData(JSONObject deviceConfig) {

        String dataResult;
        JSONObject userData;

        dataResult = DataLoader.postJson(commonUrl + "go_android_local.php?ver=" + App.MY_VERSION, deviceConfig);

        userData = DataLoader.parseJson(dataResult);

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

            if (userData.optString("plistUpdate").equals("0")) {
                plistUpdate = false;
            } else if (userData.optString("plistUpdate").equals("2")) {
                plistUpdate = true;
            }

            if (!plistUpdate) {
                // download not needed
                applyUserState();
                if (task != null) task.cancel(true);
            } else {
                // download needed

                if (!extUrl.isEmpty() && (!user.equals("demo")
                        && !user.equals("nolist")
                        && !user.equals("default")
                        && !user.equals("default-apk")
                )) {

                    playlistUrls = DataLoader.splitList(extUrl);
                    epgUrls = DataLoader.splitList(epgUrl);
                    urlCount = playlistUrls.size();

                    deviceConfig = new JSONObject();

                    buildPlaylist(0);

                } else {
                    applyUserState();
                    if (task != null) task.cancel(true);
                }
            }

        } else {
            // Connection or JSON processing error
            onConnectionFailed();
            if (task != null) task.cancel(true);
        }
    }

    private void onConnectionFailed() {
        Logger.log("Connection Failed");

        if (!Prefs.get("myUzer").isEmpty() && !Prefs.get("chData").isEmpty()) {
            startActivity(new Intent(this, FullscreenActivity.class));
        } else {
            Prefs.put("myUzer", "nolist");
            Prefs.put("currentGroup", "0");
            Prefs.put("currentChannel", "1");
            startActivity(new Intent(this, NoListActivity.class));
        }
    }

    private void applyUserState() {
        Prefs.put("myUzer", user);
        Prefs.put("gpToken", gpToken);
        Prefs.put("vkToken", vkToken);
        Prefs.put("deviceStatus", deviceStatus);
        Prefs.put("newVersion", newVersion);
        Prefs.put("epgId", epgId);
        Prefs.put("secret", secret);

        if (privateFlag.equals("1")) {

            Prefs.put("privateList", "1");

            Prefs.remove("chListUpdate");

        } else if (privateFlag.equals("2")) {

            Prefs.put("privateList", "2");

            if (plistUpdate) {
                Prefs.put("chListUpdate", "1");
            } else {
                Prefs.remove("chlistUpdate");
            }

            if (extUrl.isEmpty())
                Prefs.remove("extUrl");

        } else {

            Prefs.remove("privateList");
            Prefs.remove("chListUpdate");

        }

        if (!extUrl.isEmpty()) {
            Prefs.put("extUrl", extUrl);
        } else {
            Prefs.remove("extUrl");
        }

        if (user.equals("demo") || user.equals("nolist")) {
            Prefs.remove("extUrl");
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
        Prefs.put("plistTime", String.valueOf(System.currentTimeMillis() / 1000L));
    }

    public void hideSystemUi() {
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
        Prefs.remove("firstRun");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log("onCreate " + getClass().getSimpleName());

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.main);
        App application = (App) getApplication();
        application.getTracker();

        FirebaseAnalytics.getInstance(this);

        versionStatusView = (TextView) findViewById(R.id.versionStatus);

        phonePermissionGranted = e_2.a(this, c_2.READ_PHONE_STATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!phonePermissionGranted) {
                Prefs.remove("phone");

                d_2 permissionRequest = d_2.a();
                permissionRequest.j(c_2.READ_PHONE_STATE);
                permissionRequest.d(true);
                permissionRequest.e(new j.a.a() {
                    @Override
                    public void a(j.a.a.a_2 permissionResult) {
                        Logger.log("Ask Again Callback");
                        MainActivity.this.onBackPressed();
                    }
                });

                permissionRequest.f(new j.a.b() {
                    @Override
                    public void a(
                            ArrayList<c_2> permissionGranted,
                            ArrayList<c_2> permissionDenied,
                            ArrayList<c_2> permissionDeniedForever,
                            ArrayList<c_2> permissionAsked) {

                        Logger.log("Full Callback");
                        Prefs.put("phone", "1");
                    }
                });

                permissionRequest.b(MainActivity.this);
            }
        }
        checkPlistUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy " + getClass().getSimpleName());
        if (task != null) task.cancel(true);
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] ints) {
        super.onRequestPermissionsResult(i, strings, ints);
        d_2.g(this, i, strings, ints);
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.log("onResume " + getClass().getSimpleName());
        String versionStatusData;

        hideSystemUi();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!phonePermissionGranted && Prefs.get("phone").isEmpty()) {
                return;
            }
        }

        if (!Prefs.get("newVersion").isEmpty()) {
            versionStatusData = Prefs.get("newVersion");
            if (!versionStatusData.equals("0")) {
                versionStatusView.setVisibility(View.VISIBLE);
                if (!versionStatusData.equals("1")) {
                    versionStatusView.setText(getResources().getString(R.string.updated_version) + versionStatusData + " is available");
                } else {
                    versionStatusView.setText(getResources().getString(R.string.updated_version) + " is available");
                }
            }
        }

        if (getResources().getConfiguration().navigation != 2) {
            startActivity(new Intent(this, MyListActivity.class));
        } else {
            if (Prefs.get("firstRun").isEmpty()) {
                Logger.log("Getting user device info!..");
                task = new NetworkingTask().execute();
            } else {
                Logger.log(Prefs.get("lastState"));
                if (!Prefs.get("lastState").isEmpty()) {
                    if (Prefs.get("lastState").equals("archive")) {
                        startActivity(new Intent(this, ArchiveActivity.class));
                    } else {
                        startActivity(new Intent(this, FullscreenActivity.class));
                    }
                } else {
                    startActivity(new Intent(this, FullscreenActivity.class));
                }
            }
        }
        Prefs.put("firstRun", "on");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log("onStart " + getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log("onStop " + getClass().getSimpleName());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private class NetworkingTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... voids) {
            Logger.log("NetworkingTask doInBackground!");
            fetchUserData(DeviceConfig.getInfo());
            return "done!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Logger.log("NetworkingTask onPostExecute " + result);
            applyUserState();
        }

        @Override
        protected void onPreExecute() {
            Logger.log("NetworkingTask onPreExecute!");
        }
    }
}
