/*
 * Activation screen that shows the device's MAC, asks the server whether that MAC is already
 * registered, and otherwise prepares a purchase through the c_2 object. onCreate fills mac and
 * country first, then checkMacRegistered either leaves for FullscreenActivity or lets startBilling
 * build billing with this activity as its listener. The button calls startPurchase; purchase
 * details arriving in d go to handleTransaction, which posts them to checkout.php and, on a
 * successful reply, consumes the product, marks the device active and opens MainActivity. When
 * billing cannot start or c_2 returns no details for the product, the user is sent to
 * TrialExpiredActivity.
 */
package eu.ixnolix.atv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ixnolix.app.R;

import com.google.android.gms.analytics.g_2;
import com.google.android.gms.analytics.j_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import e.b.a.a.a.c_2;
import e.b.a.a.a.h_2;
import e.b.a.a.a.i_2;

import eu.ixnolix.atv.common.App;
import eu.ixnolix.atv.common.DataLoader;
import eu.ixnolix.atv.common.DeviceConfig;
import eu.ixnolix.atv.common.Logger;
import eu.ixnolix.atv.common.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingActivity extends Activity implements c_2.c_3 {

        /**
         * Comes from DeviceConfig, or is an empty string when that info has no "mac" key; it is
         * sent with both server requests, so loadDeviceInfo must run before either.
         */
        private String mac;
        /**
         * Sent only with the checkout request.
         */
        private String country;
        private String serverUrl = "https://portal.example/billing/android/";
        private String productId = "YOUR_PRODUCT_ID";

        private j_2 tracker;
        private c_2 billing; //Google In-App-Billing Client
        private TextView macView;
        private Button activateButton;

        /**
         * Set only by checkMacRegistered; onCreate reads it right after that call to decide
         * whether billing is needed at all.
         */
        private boolean macRegistered = false;


        private void goToMain() {
            startActivity(new Intent(this, MainActivity.class));
            finishAffinity();
        }

        private void showToast(String message) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.show();
        }

        @Override
        public void a() {

        }

        @Override
        public void b(int response_code, Throwable throwable) {
            // Only the numeric code reaches the user; the throwable is not used.
            showToast("Billing Error: " + Integer.toString(response_code));
        }

        @Override
        public void c() {

            resetBilling();
            h_2 productDetails;
            // A null result means the product cannot be offered, which takes the same exit as an
            // unavailable billing service in startBilling.
            productDetails = billing.q(productId);

            if (productDetails == null) {
                showToast("In-app billing service is unavailable");
                startActivity(new Intent(this, TrialExpiredActivity.class));
                // finishAffinity also closes the activities below this one in the task, so back
                // cannot return to the activation screen.
                finishAffinity();

            } else {
                // The button label is built from the details' p field, e.g. "Activate " followed
                // by that text.
                activateButton.setText("Activate " + productDetails.p);
            }
        }

        @Override
        public void d(String productId, i_2 purchaseDetails) {
            // The productId argument shadows the field and is not used; everything needed comes
            // from purchaseDetails.
            handleTransaction(purchaseDetails);
        }

        public void startPurchase() {
            billing.F(this, productId);
        }

        public void checkMacRegistered() {
            String macResult;
            JSONObject checkRequest = new JSONObject();

            try {
                checkRequest.put("mac", mac);
            } catch (JSONException e) {
                Logger.error(e);
            }

            // The reply is trimmed, and any answer other than exactly "unregistered" counts as
            // registered.
            macResult = DataLoader.postJson(serverUrl + "check_mac.php", checkRequest).trim();

            // The trailing "+" marks where the reply ends in the log line.
            Logger.log("macResult " + macResult + "+");

            if (!macResult.equals("unregistered")) {
                Logger.log("MAC is registered!");
                macRegistered = true;
                startActivity(new Intent(this, FullscreenActivity.class));
                finishAffinity();
            }
        }

        public void consumePurchase() {
            billing.n(productId);
        }

        public void loadDeviceInfo() {
            mac = DeviceConfig.getInfo().optString("mac");
            // The locale's country is a region code such as "DE", or an empty string when the
            // locale has none.
            country = getResources().getConfiguration().locale.getCountry();

            macView.setText(mac);
        }

        public void resetBilling() {
        }

        public void hideSystemUi() {
            // Hides the status and navigation bars in sticky immersive mode; onResume calls it so
            // the bars are hidden again each time the screen comes back.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        public void startBilling() {

            // When c_2.y reports false, billing stays null, which onDestroy allows for.
            if (!c_2.y(this)) {
                showToast("In-app billing service is unavailable");
                startActivity(new Intent(this, TrialExpiredActivity.class));
                finishAffinity();

            } else {
                String gpToken = Prefs.get("gpToken");
                // This activity is passed as the c_3 listener, so b, c and d are called on it.
                billing = new c_2(this, gpToken, this);
            }
        }

        public void handleTransaction(i_2 purchaseDetails) {
            String processResult;
            JSONObject activationData = new JSONObject();

            Logger.log("TransactionDetails " + mac + " "
                    + purchaseDetails.b + " " + purchaseDetails.c
            + " " + purchaseDetails.e);

            try {
                // The purchase fields e, b, c and d are sent under these keys, together with the
                // stored token and the device's mac and country.
                activationData.put("purchaseTime", purchaseDetails.e);
                activationData.put("productId", purchaseDetails.b);
                activationData.put("orderId", purchaseDetails.c);
                activationData.put("purchaseToken", purchaseDetails.d);
                activationData.put("gpToken", Prefs.get("gpToken"));
                activationData.put("mac", mac);
                activationData.put("country", country);
            } catch (JSONException e) {
                Logger.error(e);
            }

            processResult = DataLoader.postJson(serverUrl + "checkout.php", activationData).trim();

            // The check ignores case and matches anywhere in the reply, so "Payment SUCCESS"
            // passes just as "success" does.
            if (processResult.toLowerCase().contains("success")){

                consumePurchase();
                // The stored "active" status is written before leaving for MainActivity.
                Prefs.put("deviceStatus", "active");

                goToMain();
            } else {
                // The server's reply is shown as is, and the screen stays open so the button can
                // be pressed again.
                showToast(processResult);
                Logger.log("processResult " + processResult);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The result is offered to billing first; only when x returns false does the default
            // handling run.
            if (!billing.x(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onBackPressed() {
            // Clears the whole task before the default back handling finishes this activity.
            finishAffinity();
            super.onBackPressed();
            Logger.log("onBackPressed " + getClass().getSimpleName());
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.iab);

            App application = (App) getApplication();
            tracker = application.getTracker();

            FirebaseAnalytics.getInstance(this);

            // The "firstRun" preference is dropped each time this screen is created.
            Prefs.remove("firstRun");

            TextView activationText = (TextView) findViewById(R.id.activationText);
            macView = (TextView) findViewById(R.id.macAddress);

            activateButton = (Button) findViewById((R.id.activateButton));

            // Multiplies a fixed colour into the button's background drawable to tint it.
            activateButton.getBackground().setColorFilter(-4521946, PorterDuff.Mode.MULTIPLY);

            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPurchase();
                }
            });

            loadDeviceInfo();
            // This network call runs before any billing setup, and a registered MAC leaves the
            // screen immediately.
            checkMacRegistered();

            if (!macRegistered) {
                startBilling();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Logger.log("onDestroy " + getClass().getSimpleName());

            // billing is null when the MAC was registered or billing was unavailable, so the check
            // is needed before calling I.
            if (billing != null) {
                billing.I();
            }
        }

        @Override
        public void onRestart() {
            super.onRestart();
            Logger.log("onRestart " + getClass().getSimpleName());
        }

        @Override
        public void onResume() {
            super.onResume();
            Logger.log("onResume " + getClass().getSimpleName());
            hideSystemUi();
        }

        @Override
        public void onStart() {
            super.onStart();
            Logger.log("onStart " + getClass().getSimpleName());

            Logger.log("Setting screen name: " + getClass().getSimpleName());
            tracker.N0("Google IAP");
            tracker.K0(new g_2().a());
        }
}
