/*
 * Shows the device's status screen, built from values stored through FileStore, with buttons to
 * update, unlock, open billing or go to the access screen. onCreate sets up views and listeners
 * from those stored flags. onResume starts a five-second polling loop unless finishAll is set, and
 * onStop and onDestroy stop it. The update path runs downloadUpdate(false), then
 * requestStoragePermission, then the permission callback or a direct call to downloadUpdate(true),
 * which queues a DownloadManager request and installs the APK once the download completes. Unlock
 * and poll requests run in the background through AsyncTask, and only their onPostExecute
 * callbacks touch views or start activities.
 */
package ixnolix.app;

import app.util.DeviceInfo;
import app.util.ErrorLog;
import app.util.FileStore;
import app.util.HttpClient;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;


import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import ixnolix.app.common.App;




public class NoListActivity extends Activity {

    private TextView updateText;
    private TextView macText;
    private TextView statusText;
    private TextView nolistText;
    private TextView uuidText;
    private Button updateButton;
    private Button accessButton;
    private Button unlockButton;
    private Button exitButton;
    private Toast toast;
    private String userName;
    /**
     * This must be a compile-time constant, a final int with a literal initializer, so it can
     * serve as the case label in onRequestPermissionsResult's switch.
     */
    private final int storageRequestCode = 0;
    /**
     * onActivityResult compares against this code to recognise the result of the account chooser
     * started in startAccountPicker.
     */
    private final int accountRequestCode = 123;
    private final int toastLength = Toast.LENGTH_LONG;
    private String secret;
    /**
     * This fixed value is sent as "pin" with every unlock request, and nothing in this class
     * changes it.
     */
    private String pin = "0000";
    private String scrollMode = "scroll";
    private AsyncTask plistCheckTask;
    private AsyncTask unlockTask;
    /**
     * onCreate sets this to true when the launching intent lacks the "nolist" extra. When true,
     * onResume skips polling and openAccessScreen finishes the whole task affinity instead of just
     * this activity.
     */
    private Boolean finishAll = false;
    private Handler mainHandler = new Handler();
    private Handler pollHandler = new Handler();
    /**
     * Each run starts a PlistCheckTask and then reposts itself. Once posted, the chain keeps going
     * until onStop or onDestroy removes it.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            plistCheckTask = new PlistCheckTask().execute(new Void[0]);
            // The repost happens right after execute, not when the result arrives. A new check
            // therefore starts every 5000 ms whether or not the previous one has finished.
            pollHandler.postDelayed(this, 5000);
        }
    };

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.nolist);

        // The firstRun marker is cleared every time this screen is created. TrialExpiredActivity
        // clears it as well.
        FileStore.deleteFile("firstRun");

        updateText = (TextView) findViewById(R.id.text_update);
        macText = (TextView) findViewById(R.id.textView_mac);
        statusText = (TextView) findViewById(R.id.textView_status);
        nolistText = (TextView) findViewById(R.id.textView_nolist);
        uuidText = (TextView) findViewById(R.id.textView_uuid);
        updateButton = (Button) findViewById(R.id.button_update);
        accessButton = (Button) findViewById(R.id.button_access);
        unlockButton = (Button) findViewById(R.id.button_unlock);
        exitButton = (Button) findViewById(R.id.button_exit);

        JSONObject deviceInfoObject = DeviceInfo.buildDeviceInfo();
        // optString returns an empty string when the key is absent, so a missing MAC leaves the
        // label blank instead of throwing.
        String mac = deviceInfoObject.optString("mac");
        macText.setText(mac);

        // On API 33 (TIRAMISU) and above, or whenever a "uuid" file exists, the identifier is
        // labelled as an ID and the unlock button uses the ID wording. Otherwise the MAC wording
        // is used. The same condition is checked again before offering the account picker.
        if ((App.sdkVersion >= Build.VERSION_CODES.TIRAMISU) || (FileStore.fileExists("uuid"))) {
            uuidText.setText(getString(R.string.idLabel));
            unlockButton.setText(getString(R.string.unlockButton));
        }
        else {
            uuidText.setText(getString(R.string.macAddress));
            unlockButton.setText(getString(R.string.unlockButtonMac));
        }

        // The access button gets initial focus so that key navigation starts there.
        accessButton.requestFocus();
        updateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Passing false means storage permission has not been checked yet.
                // requestStoragePermission or the permission callback calls back with true to do
                // the real download.
                downloadUpdate(false);
            }
        });

        accessButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Writes the plistUpdate marker as "1" before leaving for the access screen.
                FileStore.writeFile("plistUpdate", "1");
                openAccessScreen();
            }
        });

        unlockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // cancel(true) on the earlier task means its onPostExecute will not run. Only the
                // newest request can then delete macLock and show a toast.
                if (unlockTask != null) {
                    unlockTask.cancel(true);
                }
                unlockTask = new MacUnlockTask().execute(new Void[0]);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openBillingScreen();
            }
        });

        if (FileStore.fileExists("deviceStatus")) {
            // "active" shows the premium text with one tint, "trial" shows the trial text with
            // another, and any other stored value hides the badge. A missing deviceStatus file
            // hides it too.
            if (FileStore.readFile("deviceStatus").equals("active")) {
                statusText.setText(R.string.remainingTimePremium);
                statusText.getBackground().setColorFilter(0xFF315600, PorterDuff.Mode.MULTIPLY);
            } else if (FileStore.readFile("deviceStatus").equals("trial")) {
                statusText.setText(R.string.remainingTimeTrial);
                statusText.getBackground().setColorFilter(0xFFC49014, PorterDuff.Mode.MULTIPLY);
            } else {
                statusText.setVisibility(View.GONE);
            }

            if ((App.sdkVersion >= Build.VERSION_CODES.TIRAMISU) || (FileStore.fileExists("uuid"))) {
                // The account picker is only offered when deviceStatus exists and the ID condition
                // from above holds. startAccountPicker then decides whether to actually ask.
                startAccountPicker();
            }
        } else {
            statusText.setVisibility(View.GONE);
        }

        /* newVersion=0,1,x;
        0 == no new version;
        1 == new version without version name;
        x == new version name
         */

        if (FileStore.fileExists("newVersion")) {
            String newVersion = FileStore.readFile("newVersion");
            // A stored "0" leaves both the update text and the update button hidden. Any other
            // value reveals them.
            if (!newVersion.equals("0")) {
                updateText.setVisibility(View.VISIBLE);
                if (newVersion.equals("1")) {
                    updateText.setText(getResources().getString(R.string.new_version_available) + " is available");
                } else {
                    // The stored name is joined straight onto the resource string and then " is
                    // available", with no separator other than what the resource itself contains.
                    updateText.setText(getResources().getString(R.string.new_version_available) + newVersion + " is available");
                }
                updateButton.setVisibility(View.VISIBLE);
            }
        }

        final Intent intent = getIntent();
        // A true "nolist" extra shows the extra notice and leaves finishAll false. A missing or
        // false extra hides the notice and sets finishAll.
        if (intent.getBooleanExtra("nolist", false)) {
            nolistText.setVisibility(View.VISIBLE);
        } else {
            nolistText.setVisibility(View.GONE);
            finishAll = true;
        }

        // The unlock button is shown only while the macLock file exists. A completed MacUnlockTask
        // deletes that file and hides the button again.
        if (FileStore.fileExists("macLock")) {
            unlockButton.setVisibility(View.VISIBLE);
        }

        // userName and secret are read once here and reused by every unlock request.
        // PlistCheckTask instead rereads its values from FileStore on each poll.
        userName = FileStore.readFile("myUzer");
        secret = FileStore.readFile("secret");
        // This initial Toast lets showToast call cancel() unconditionally, even on its first use.
        toast = new Toast(NoListActivity.this);
    }

    /**
     * The method is entered twice per update: first with indirect false to route through the
     * permission check, then with true to download. As a result, "appUpdate" is logged on both
     * passes.
     */
    private void downloadUpdate(Boolean indirect) {

        ErrorLog.logMessage("appUpdate");

        if (!indirect) {
            requestStoragePermission(storageRequestCode);
            return;
        }

        showToast("Downloading Update");

        Uri fileUri;
        String destination;
        File apkFile;

        String updateUrl;
        // Below API 23 (M) the URL gets the "-21" suffix. For example, sdkVersion 22 gives
        // "...app-store-release-21.apk", while 30 gives "...app-store-release.apk".
        String version = App.sdkVersion < Build.VERSION_CODES.M ? "-21" : "";
        updateUrl = "https://backend.example/howto/android/files/app-store-release" + version + ".apk";

        destination = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/";
        final String fileName = "SmartIPTV.apk";
        destination += fileName;
        fileUri = Uri.parse("file://" + destination);

        // Delete update file if already exists.
        apkFile = new File(destination);
        // Removes any APK left from an earlier attempt, so the file verified and installed later
        // comes from this download.
        if (apkFile.exists()) {
            apkFile.delete();
        }

        // Create the download request
        DownloadManager downloadManager;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateUrl));
        request.setDescription("Description");
        request.setTitle("Title");

        request.setDestinationUri(fileUri);
        downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);

        // Enqueue the download
        downloadManager.enqueue(request);

        // Create a receiver for when the below download completes.
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Installation goes ahead only if the downloaded archive has this app's package
                // name and matching signatures.
                if (!isSignedLikeThisApp(context, apkFile)) {
                    showToast("Update failed!");
                    unregisterReceiver(this);
                    return;
                }
                // The FileProvider authority is built as the package name plus ".provider".
                Uri contentUri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider", apkFile);
                Intent install = new Intent(Intent.ACTION_VIEW, contentUri);
                install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                if (App.sdkVersion < Build.VERSION_CODES.N) {
                    install.setDataAndType(fileUri, "application/vnd.android.package-archive");
                } else {
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                }
                // FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the
                // receiver's context rather than from this activity.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    context.startActivity(install);
                } catch (ActivityNotFoundException e) {
                    ErrorLog.logException(e);
                    showToast("Update failed!");
                }
                unregisterReceiver(this);
            }
        };

        // Register receiver for when the above download completes
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Returns false when the archive cannot be parsed, names a different package, or carries no
     * signatures. Otherwise it compares the archive's signature array with the installed
     * package's, element by element and in order, using Arrays.equals.
     */
    private boolean isSignedLikeThisApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)
                || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLog.logException(e);
            return false;
        }
    }

    /**
     * WRITE_EXTERNAL_STORAGE is only requested below API 29 (Q) when not already granted, and in
     * that case the download continues from onRequestPermissionsResult. On Q and above, or when
     * already granted, downloadUpdate(true) runs immediately.
     */
    private void requestStoragePermission(int requestCode) {

        if (App.sdkVersion < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            ErrorLog.logMessage("Permission is not granted");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            ErrorLog.logMessage("Request permission");
        } else {
            ErrorLog.logMessage("Permission has already been granted");
            downloadUpdate(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case storageRequestCode: {
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated the same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ErrorLog.logMessage("Permission granted!");
                    downloadUpdate(true);

                } else {
                    ErrorLog.logMessage("Permission denied!");
                    showToast("Update cancelled!");
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // no state is saved
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_M:
            case KeyEvent.KEYCODE_MENU:
                // The first M or Menu press is saved, both in FileStore and in App.menuButtonUsed,
                // so it is recorded only once per process. If App.menuIsBack is set, the key then
                // acts as back.
                if (!App.menuButtonUsed) {
                    FileStore.writeFile("menuButton", "1");
                    App.menuButtonUsed = true;
                }
                if (App.menuIsBack) {
                    super.onBackPressed();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_PROG_BLUE:
                // Blue is consumed on key down so that its back action happens only once, on key
                // up.
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_B:
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_PROG_BLUE:
            case KeyEvent.KEYCODE_L:
                // These keys call super.onBackPressed directly, which bypasses this class's
                // onBackPressed override and its explicit finish().
                super.onBackPressed();
                return true;
            case KeyEvent.KEYCODE_M:
            case KeyEvent.KEYCODE_MENU:
                if (App.menuIsBack) {
                    super.onBackPressed();
                    return true;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        ErrorLog.logMessage("onStart " + this.getClass().getSimpleName());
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

        if (!finishAll) {
            // Removing the runnable first means repeated resumes never run two polling chains.
            // Each resume restarts polling with a fresh 5000 ms delay.
            pollHandler.removeCallbacks(pollRunnable);
            pollHandler.postDelayed(pollRunnable, 5000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ErrorLog.logMessage("onStop " + this.getClass().getSimpleName());
        // Polling stops whenever the screen is no longer visible and starts again in the next
        // onResume.
        pollHandler.removeCallbacks(pollRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ErrorLog.logMessage("onDestroy " + this.getClass().getSimpleName());
        pollHandler.removeCallbacks(pollRunnable);
    }

    private void showToast(String message) {
        // Cancelling the current toast makes a new message replace it instead of queueing behind
        // it.
        toast.cancel();
        toast = Toast.makeText(NoListActivity.this, message, toastLength);
        toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 252, 153);
        toast.show();
    }

    private void openBillingScreen() {

        // App.trialExpired decides between TrialExpiredActivity and InAppBillingActivity.
        if (App.trialExpired) {
            startActivity(new Intent(NoListActivity.this, TrialExpiredActivity.class));
        } else {
            startActivity(new Intent(NoListActivity.this, InAppBillingActivity.class));
        }
    }

    /**
     * This is reached from the access button and from each poll result of "1". It can run more
     * than once before onStop removes the polling chain.
     */
    private void openAccessScreen() {
        startActivity(new Intent(NoListActivity.this, AccessActivity.class));
        if (finishAll) {
            // When finishAll is set, finishAffinity is posted so it runs after this call returns,
            // and it is skipped if this activity is already finishing. Otherwise only this
            // activity finishes.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing())
                        finishAffinity();
                }
            });
        }
        else {
            finish();
        }
    }

    private void startAccountPicker() {
        ErrorLog.logMessage("startAccountPicker");

        // The chooser is never shown once a uid has been stored or the skipUid marker exists.
        if (FileStore.fileExists("skipUid") || FileStore.fileExists("uid")) {
            return;
        }

        Intent accountPickerIntent = AccountManager.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, "Save device activation data", null, null, null);

        // skipUid is written before launching, so the prompt happens at most once even if the
        // launch throws or the user cancels. A successful pick removes the marker in
        // onActivityResult.
        FileStore.writeFile("skipUid", "1"); // never ask again
        try {
            startActivityForResult(accountPickerIntent, accountRequestCode);
        } catch (RuntimeException e) {
            ErrorLog.logException(e);
        }
    }


    public void hideSystemUi() {
        // Immersive sticky full screen hides the status and navigation bars. onResume reapplies it
        // each time.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ErrorLog.logMessage("onActivityResult");

        // Only a RESULT_OK from the account chooser stores an account. Cancelling leaves skipUid
        // in place, so the user is not asked again.
        if (requestCode == accountRequestCode && resultCode == RESULT_OK) {

            // the picked account name is stored as the uid
            FileStore.writeFile("uid", data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));

            FileStore.deleteFile("skipUid");

        }
    }

    private class MacUnlockTask extends AsyncTask {
        protected String postUnlockRequest(Void... unused) {
            String fcmToken = FileStore.readFile("fcmToken");

            JSONObject postObject = new JSONObject();
            try {
                // If mac or serial is absent, getString throws, the remaining fields are skipped,
                // and the request is still posted with whatever was added so far.
                postObject.put("mac", DeviceInfo.buildDeviceInfo().getString("mac"));
                postObject.put("macOld", DeviceInfo.buildDeviceInfo().optString("macOld"));
                postObject.put("serial", DeviceInfo.buildDeviceInfo().getString("serial"));
                postObject.put("user", userName);
                postObject.put("pin", pin);
                postObject.put("secret", secret);
                postObject.put("token", fcmToken);
            } catch (JSONException e) {
                ErrorLog.logException(e);
            }
            // The response is returned without trimming and is passed on to onUnlockResult.
            return HttpClient.post("https://backend.example/common/scripts/lock_mac.php", postObject);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object... unused) {
            return postUnlockRequest((Void[]) unused);
        }

        @Override
        protected void onPostExecute(Object unlockResult) {
            onUnlockResult((String) unlockResult);
        }

        /**
         * The response body is not examined. Any completed request deletes macLock, hides the
         * button, and shows the ID or MAC wording depending on whether a "uuid" file exists.
         */
        protected void onUnlockResult(String unlockResult) {
            super.onPostExecute(unlockResult);
            FileStore.deleteFile("macLock");
            unlockButton.setVisibility(View.GONE);
            if (FileStore.fileExists("uuid")) {
                showToast("ID Unlocked!");
            }
            else {
                showToast("MAC Unlocked!");
            }
        }
    }

    private class PlistCheckTask extends AsyncTask {
        protected String requestPlistCheck(Void... unused) {
            String user = FileStore.readFile("myUzer");

            JSONObject postObject = new JSONObject();
            try {
                postObject.put("user", user);
                if (FileStore.fileExists("uid")) {
                    postObject.put("uid", FileStore.readFile("uid"));
                }
                postObject.put("secret", FileStore.readFile("secret"));
                postObject.put("build", 401);
            } catch (JSONException e) {
                ErrorLog.logException(e);
            }
            // trim() makes sure trailing whitespace or a newline in the response cannot stop an
            // exact match with "1".
            return HttpClient.post("https://backend.example/common/scripts/check_plist.php", postObject).trim();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object... unused) {
            return requestPlistCheck((Void[]) unused);
        }

        @Override
        protected void onPostExecute(Object plistResult) {
            onPlistResult((String) plistResult);
        }

        protected void onPlistResult(String plistResult) {
            super.onPostExecute(plistResult);

            // Only an exact "1" leaves for the access screen. Any other reply does nothing, and
            // the next scheduled poll asks again.
            if (plistResult.equals("1")) {
                openAccessScreen();
            }
        }
    }
}
