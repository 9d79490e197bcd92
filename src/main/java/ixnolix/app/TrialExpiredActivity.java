/*
 * Shown when the trial has ended. It displays the device MAC and, from onStart until onStop, posts
 * a check every five seconds with the MAC, user, optional uid and secret. Any reply other than
 * "unregistered" moves on to AccessActivity, just as the continue button does. Each start also
 * records a screen view with the analytics tracker.
 */
package ixnolix.app;

import app.util.DeviceInfo;
import app.util.ErrorLog;
import app.util.FileStore;
import app.util.HttpClient;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ixnolix.app.common.App;

public class TrialExpiredActivity extends Activity {

    private TextView macText;
    private TextView titleText;
    private TextView footerText;
    private TextView hiddenText;
    private Button continueButton;
    private String mac;
    private Handler mainHandler = new Handler();
    private Handler checkHandler = new Handler();
    private AsyncTask macCheckTask;
    private Tracker tracker;
    private FirebaseAnalytics analytics;
    /**
     * The first run happens immediately through post() in onStart. After that it reposts itself
     * every 5000 ms whether or not the previous check has returned, until onStop removes it.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            ErrorLog.logMessage("Runnable checkMacInterval");
            macCheckTask = new MacCheckTask().execute(new Void[0]);
            checkHandler.postDelayed(this, 5000);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.trial);

        App app = (App) getApplication();
        tracker = app.getTracker();

        analytics = FirebaseAnalytics.getInstance(this);

        macText = (TextView) findViewById(R.id.textView_mac);
        titleText = (TextView) findViewById(R.id.textView_uuid);
        footerText = (TextView) findViewById(R.id.textView_mac_msg);
        hiddenText = (TextView) findViewById(R.id.textView_mac_hidden);
        hiddenText.setVisibility(View.GONE);
        // Below API 33 (TIRAMISU) the title uses macLabel. From 33 on it uses mac_address.
        if (App.sdkVersion < Build.VERSION_CODES.TIRAMISU) {
            titleText.setText(getString(R.string.macLabel));
        }
        else {
            titleText.setText(getString(R.string.mac_address));
        }

        continueButton = (Button) findViewById(R.id.button_access);
        continueButton.requestFocus();

        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openAccessScreen();
            }
        });
        refreshMacDisplay();
    }

    /**
     * The poll can call this repeatedly until onStop removes the runnable. Each call clears
     * firstRun, starts AccessActivity and finishes this screen.
     */
    private void openAccessScreen() {
        FileStore.deleteFile("firstRun");
        startActivity(new Intent(TrialExpiredActivity.this, AccessActivity.class));
        finish();
    }

    public void refreshMacDisplay() {

        JSONObject deviceInfoObject = DeviceInfo.buildDeviceInfo();
        mac = deviceInfoObject.optString("mac");
        macText.setText(mac);
    }

    @Override
    public void onStart() {
        super.onStart();
        ErrorLog.logMessage("onStart " + this.getClass().getSimpleName());

        // A screen view is sent on every onStart, including each return from the background.
        tracker.setScreenName("Trial Expired");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        checkHandler.post(checkRunnable);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ErrorLog.logMessage("onRestart " + this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        ErrorLog.logMessage("onResume " + this.getClass().getSimpleName());
        hideSystemUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        ErrorLog.logMessage("onStop " + this.getClass().getSimpleName());
        // Removing the runnable here is the only thing that stops polling, and onStart restarts
        // it.
        checkHandler.removeCallbacks(checkRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ErrorLog.logMessage("onDestroy " + this.getClass().getSimpleName());
        // firstRun is cleared again on destroy, so it is gone however this screen is left.
        FileStore.deleteFile("firstRun");
    }

    public void hideSystemUi() {
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    private class MacCheckTask extends AsyncTask {
        protected String checkMacInBackground(Void... unused) {
            ErrorLog.logMessage("checkMacTask doInBackground");
            // Each check rereads the MAC into the mac field. The on-screen text only changes
            // through refreshMacDisplay.
            mac = DeviceInfo.buildDeviceInfo().optString("mac");
            String user = FileStore.readFile("myUzer");

            JSONObject postObject = new JSONObject();
            try {
                postObject.put("mac", mac);
                postObject.put("user", user);
                if (FileStore.fileExists("uid")) {
                    String uidString = FileStore.readFile("uid");
                    postObject.put("uid", uidString);
                }
                postObject.put("secret", FileStore.readFile("secret"));
                postObject.put("build", 401);
            } catch (JSONException e) {
                ErrorLog.logException(e);
            }
            // trim() keeps trailing whitespace from breaking the exact comparison with
            // "unregistered".
            return HttpClient.post("https://backend.example/billing/android/check_mac.php", postObject).trim();
        }

        @Override
        protected void onPreExecute() {
            ErrorLog.logMessage("checkMacTask onPreExecute");
        }

        @Override
        protected Object doInBackground(Object... unused) {
            return checkMacInBackground((Void[]) unused);
        }

        @Override
        protected void onPostExecute(Object macCheckResult) {
            onMacCheckResult((String) macCheckResult);
        }

        protected void onMacCheckResult(String macCheckResult) {
            super.onPostExecute(macCheckResult);
            ErrorLog.logMessage("checkMacTask onPostExecute!");
            // Any reply other than exactly "unregistered", including an empty one, opens the
            // access screen.
            if (!macCheckResult.equals("unregistered")) {
                openAccessScreen();
            }
        }
    }
}
