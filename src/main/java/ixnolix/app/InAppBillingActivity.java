/*
 * Sells a single one-time in-app product that unlocks the device, then sends the user to the
 * access screen or the trial-expired screen. onCreate reads the MAC and locale country, then
 * connectBilling checks that the Play Store billing service resolves, connects a BillingClient
 * and, once setup succeeds, queries owned purchases. Owned purchases go through handlePurchase to
 * a server checkout request; a success reply leads to acknowledgement and AccessActivity. With
 * nothing owned, product details are fetched, the button is priced and wired to the billing flow,
 * and a 5-second poller asks the server whether this MAC is already registered. Status flags
 * persist across runs as FileStore files ("deviceStatus", "ackStatus", "consumeFailed",
 * "firstRun").
 */
package ixnolix.app;

import app.util.DeviceInfo;
import app.util.ErrorLog;
import app.util.FileStore;
import app.util.HttpClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import ixnolix.app.common.App;

public class InAppBillingActivity extends Activity {

    /**
     * Created only in connectBilling, so it stays null when the billing service cannot be
     * resolved; onDestroy checks for that.
     */
    private BillingClient billingClient;
    /**
     * Built in the constructor so it already exists when connectBilling hands it to the client
     * builder; it receives the outcome of launchBillingFlow.
     */
    private PurchasesUpdatedListener purchaseListener;
    private FirebaseAnalytics analytics;
    private Handler handler;
    /**
     * Drives macPoller: posted once product details arrive, and its callbacks are removed in
     * onStop.
     */
    private Handler pollHandler;
    /**
     * Each run starts a new CheckMacTask and re-posts itself 5000 ms later, so checks repeat every
     * 5 seconds until onStop removes it; tasks already running are not cancelled.
     */
    private Runnable macPoller;
    private AsyncTask deactivateTask;
    private AsyncTask purchaseTask;
    private AsyncTask checkMacTask;

    private Tracker tracker;
    /**
     * Null until the product details query succeeds; if the query returns several entries, the
     * last one is kept and used by launchBillingFlow.
     */
    private ProductDetails productDetails;
    private TextView titleView;
    private TextView macView;
    private Button actionButton;

    /**
     * Written by initDeviceInfo on the UI thread and again by each CheckMacTask in the background;
     * read by all three server requests.
     */
    private String mac;
    private String country;
    private final String productId = "ixnolix_inapp";
    private boolean billingConnected = false;
    private boolean inAppQueried = false;

    private String[] billingErrorMessages = new String[]{
        "Success",
        "Purchase canceled",
        "Network connection is down",
        "Billing API version is not supported for the type requested",
        "Item is not available for purchase",
        "Invalid arguments provided",
        "Fatal error"  ,
        "Item is already owned",
        "Item is not owned"
    };

    /**
     * Runs before onCreate, so the handlers, poller and purchase listener are ready before
     * connectBilling uses them.
     */
    public InAppBillingActivity() {

        handler = new Handler();
        pollHandler = new Handler();

        macPoller = new Runnable() {
            @Override
            public void run() {
                checkMacTask = new CheckMacTask().execute();
                pollHandler.postDelayed(this, 5000);
            }
        };

        purchaseListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {

                // BillingClient response code 0 is OK and 1 is user-canceled.
                int response = billingResult.getResponseCode();

                // The list is checked for null before iterating, since only a non-null list can be
                // walked.
                if (response == 0 && purchaseList != null) {
                    for (Purchase purchase : purchaseList) {
                        handlePurchase(purchase);
                    }
                } else if (response == 1) {
                    // Purchase canceled: no message
                } else {
                    // Any other code is shown as a raw number, for example "Billing Error: 7".
                    showToast("Billing Error: " + response);
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
        ErrorLog.logMessage("onBackPressed " + getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ErrorLog.logMessage("onCreate " + getClass().getSimpleName());
        setContentView(R.layout.fragment_in_app_billing);
        // Assumes the application object is App, which supplies the analytics tracker used in
        // onStart.
        this.tracker = ((App) this.getApplication()).getTracker();
        this.analytics = FirebaseAnalytics.getInstance(this);
        this.titleView = findViewById(R.id.title_panel);
        this.macView = findViewById(R.id.mac_address);
        this.actionButton = findViewById(R.id.action_button);
        actionButton.requestFocus();
        // Must run after macView is found, since it writes the MAC into it, and before
        // connectBilling so mac and country are set before any server request.
        initDeviceInfo();
        connectBilling();
    }

    /**
     * The click listener that calls this is attached only after productDetails is set by the
     * product query. The final purchase result arrives later in purchaseListener; a non-zero
     * immediate result leaves this screen for the trial-expired one.
     */
    public void launchBillingFlow() {

        ImmutableList pList = ImmutableList.of(
            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()
        );

        BillingFlowParams flowParams =
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(pList)
                .build();

        BillingResult responseCode = billingClient.launchBillingFlow(this, flowParams);

        if (responseCode.getResponseCode() != 0) {
            proceedToTrialExpired();
        }

    }

    public void startDeactivateTask() {
        deactivateTask = new DeactivateTask().execute();
    }

    /**
     * Reports this device to the server when an earlier acknowledgement is on record but no
     * purchase is owned now; an exact "OK" reply clears "ackStatus", so later queries don't send
     * it again.
     */
    private class DeactivateTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... str) {

            String fcmToken = FileStore.readFile("fcmToken");
            JSONObject json = new JSONObject();

            try {
                json.put("gpToken", FileStore.readFile("gpToken"));
                json.put("fcmToken", fcmToken);
                json.put("mac", mac);
                json.put("country", country);
                // The same build number, 401, is sent with every request in this class.
                json.put("build", 401);
            } catch(JSONException e) {
                // On a JSON error the request still goes out, carrying only the fields added
                // before the failure.
                ErrorLog.logException(e);
            }

            // The reply is trimmed so trailing whitespace or a newline doesn't break the exact
            // "OK" comparison.
            return HttpClient.post("https://api.example/billing/android/deactivate.php", json).trim();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("OK")) {
                FileStore.deleteFile("ackStatus");
            }
        }
    }

    /**
     * Checks one purchase with the server in the background and returns both the reply and the
     * Purchase in a map, so onPostExecute on the UI thread can acknowledge that same purchase.
     */
    private class PurchaseCheckTask extends AsyncTask<Purchase, Integer, Map> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Map doInBackground(Purchase ...purchases) {
            Purchase purchase = purchases[0];
            String gpToken = FileStore.readFile("gpToken");
            String fcmToken = FileStore.readFile("fcmToken");
            String uid = FileStore.readFile("uuid");
            JSONObject json = new JSONObject();

            try {
                json.put("purchaseTime", purchase.getPurchaseTime());
                // Only the first product id of the purchase is sent.
                json.put("productId", purchase.getProducts().get(0));
                json.put("orderId", purchase.getOrderId());
                json.put("purchaseToken", purchase.getPurchaseToken());
                json.put("gpToken", gpToken);
                json.put("fcmToken", fcmToken);
                json.put("mac", mac);
                // The udid field is added only when the stored value is non-empty.
                if (!uid.isEmpty()) {
                    json.put("udid", uid);
                }
                json.put("country", country);
                json.put("build", 401);
            } catch (JSONException e) {
                ErrorLog.logException(e);
            }

            String result = HttpClient.post("https://api.example/billing/android/checkout.php", json).trim();
            Map<String,Object> data = new HashMap<>();
            data.put("response", result);
            data.put("purchase", purchase);
            return data;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            String result = (String) map.get("response");
            Purchase purchase = (Purchase) map.get("purchase");

            // Matching ignores case: "Success" leads to acknowledgement, "Success, restarting"
            // does nothing at all, and "Invalid token" is shown as a toast.
            if (result.toLowerCase().contains("success") && !result.toLowerCase().contains("restarting")) {
                AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

                AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult responseCode) {

                        // On success the device is marked active and the acknowledgement recorded;
                        // on failure the flags are reversed, so the next run can tell the
                        // acknowledgement did not complete.
                        if (responseCode.getResponseCode() == 0) {
                            FileStore.writeFile("deviceStatus", "active");
                            FileStore.writeFile("ackStatus", "1");
                            FileStore.deleteFile("consumeFailed");
                        } else {
                            FileStore.deleteFile("ackStatus");
                            FileStore.writeFile("consumeFailed", "1");
                        }

                        // Access opens whether or not the acknowledgement succeeded.
                        proceedToAccess();
                    }
                };

                billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);

            } else if (!result.toLowerCase().contains("restarting")) {
                showToast(result);
            }
        }

    }

    /**
     * Polling check of whether the server already knows this device; any reply other than exactly
     * "unregistered", including an empty or error text, opens the access screen.
     */
    private class CheckMacTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            ErrorLog.logMessage("checkMacTask onPreExecute");
        }

        @Override
        protected String doInBackground(Void... voids) {
            ErrorLog.logMessage("checkMacTask doInBackground");

            JSONObject deviceMap = DeviceInfo.buildDeviceInfo();
            // Re-reads the MAC on every poll and overwrites the shared field from the background
            // thread.
            mac = deviceMap.optString("mac");
            String userName = FileStore.readFile("myUzer");

            JSONObject json = new JSONObject();

            try {
                json.put("mac", mac);
                json.put("user", userName);
                if (FileStore.fileExists("uid")) {
                    // The uid is sent only when its file exists.
                    json.put("uid", FileStore.readFile("uid"));
                }
                json.put("secret", FileStore.readFile("secret"));
                json.put("build", 401);
            } catch (JSONException e) {
                ErrorLog.logException(e);
            }

            return HttpClient.post("https://api.example/billing/android/check_mac.php", json).trim();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ErrorLog.logMessage("checkMacTask onPostExecute!");
            if (!result.equals("unregistered")) {
                proceedToAccess();
            }
        }
    }

    /**
     * Clears "firstRun", then finishes this activity so Back from the access screen does not come
     * back here.
     */
    private void proceedToAccess() {
        FileStore.deleteFile("firstRun");
        startActivity(new Intent(this, AccessActivity.class));
        this.finish();
    }

    private void proceedToTrialExpired() {
        showToast("In-app billing service is unavailable");
        startActivity(new Intent(this, TrialExpiredActivity.class));
        this.finish();
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ErrorLog.logMessage("onDestroy " + getClass().getSimpleName());
        // The connection is ended only when the client was created and is still ready.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ErrorLog.logMessage("onRestart " + getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        ErrorLog.logMessage("onResume " + getClass().getSimpleName());
        hideSystemUi();
    }

    @Override
    public void onStart() {
        super.onStart();
        ErrorLog.logMessage("onStart " + getClass().getSimpleName());
        this.tracker.setScreenName("Google IAP");
        this.tracker.send((new HitBuilders.ScreenViewBuilder()).build());
    }

    @Override
    public void onStop() {
        super.onStop();
        ErrorLog.logMessage("onStop " + getClass().getSimpleName());
        // Polling stops whenever the screen is hidden and is not restarted in onStart or onResume;
        // only the product details callback posts it.
        FileStore.deleteFile("firstRun");
        pollHandler.removeCallbacks(macPoller);
    }

    public void initDeviceInfo() {
        JSONObject deviceMap = DeviceInfo.buildDeviceInfo();
        mac = deviceMap.optString("mac");
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // Two-letter country code of the current locale, for example "US"; it can be empty when
        // the locale has no country.
        country = conf.locale.getCountry();
        macView.setText(mac);
    }

    public void hideSystemUi() {
        final View decorView = getWindow().getDecorView();
        // Immersive sticky full-screen flags; onResume re-applies them each time because the
        // system can clear them while the activity is in the background.
        decorView.setSystemUiVisibility(0
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    /**
     * When the billing service cannot be resolved, a device whose "deviceStatus" is "trial" just
     * gets a toast and goes back, while any other status goes to the trial-expired screen; the
     * early return leaves billingClient null.
     */
    public void connectBilling() {

        if (!isBillingServiceAvailable(this)) {
            if (FileStore.readFile("deviceStatus").equals("trial")) {
                showToast("In-app billing service is unavailable");
                onBackPressed();
            } else {
               proceedToTrialExpired();
            }
            return;
        }

        // enablePendingPurchases lets the library deliver pending purchases, which handlePurchase
        // treats separately.
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchaseListener)
            .enablePendingPurchases()
            .build();

        BillingClientStateListener billingClientState =
            new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // Billing service disconnected
                    proceedToTrialExpired();

                }
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // A non-zero setup result does nothing further: the screen stays up with the
                    // button not wired to anything.
                    if (billingResult.getResponseCode() == 0) {
                        // The billing client is ready.

                        queryPurchases();

                    }
                }
            };

        billingClient.startConnection(billingClientState);
    }

    /**
     * Explicit bind intent aimed at the Play Store package, used only to test that its billing
     * service is installed.
     */
    private static Intent createBillingServiceIntent() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        return intent;
    }

    private static boolean isBillingServiceAvailable(Context context) {
        // The service counts as available when at least one service resolves for the intent.
        List<ResolveInfo> intentServices = context.getPackageManager().queryIntentServices(createBillingServiceIntent(), 0);
        return intentServices != null && intentServices.size() > 0;
    }

    public void queryPurchases() {
        inAppQueried = true;

        billingClient.queryPurchasesAsync(
          QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
          new PurchasesResponseListener() {
              @Override
              public void onQueryPurchasesResponse(BillingResult queryPurchasesResult, List<Purchase> purchaseList) {
                  // Every owned in-app purchase goes to handlePurchase; with an error code or
                  // nothing owned, the product details are fetched instead so the user can buy.
                  if (queryPurchasesResult.getResponseCode() == 0 && purchaseList.size() > 0) {
                      for (Purchase purchase : purchaseList) {
                          handlePurchase(purchase);
                      }
                  } else {

                      ImmutableList pList = ImmutableList.of(
                          QueryProductDetailsParams.Product.newBuilder()
                              .setProductId("ixnolix_inapp")
                              .setProductType("inapp")
                              .build()
                      );
                      QueryProductDetailsParams queryProductDetailsParams =
                          QueryProductDetailsParams.newBuilder()
                              .setProductList(pList)
                              .build();

                      billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                          @Override
                          public void onProductDetailsResponse(BillingResult billingResult,
                                             List<ProductDetails> productDetailsList) {

                              if (billingResult.getResponseCode() == 0 &&
                                  productDetailsList.size() > 0) {

                                  // A recorded acknowledgement with no owned purchase triggers the
                                  // deactivation request.
                                  if (FileStore.fileExists("ackStatus")) {
                                      startDeactivateTask();
                                  }

                                  for(int i = 0; i < productDetailsList.size(); ++i) {

                                      productDetails = productDetailsList.get(i);
                                      ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                                      // Throws NullPointerException when the product has no
                                      // one-time purchase offer.
                                      Objects.requireNonNull(offerDetails);
                                      final String formattedPrice = offerDetails.getFormattedPrice();

                                      // The label is posted to the UI thread because this callback
                                      // is not assumed to run there.
                                      runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              // For example "Activate $4.99", using the
                                              // store-formatted local price.
                                              actionButton.setText("Activate " + formattedPrice);
                                          }
                                      });

                                      actionButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              launchBillingFlow();
                                          }
                                      });

                                      // Polling starts only after the button is priced and wired.
                                      pollHandler.post(macPoller);

                                  }

                              } else {

                                  // With an error code or no products returned, the purchase
                                  // screen cannot work, so it leaves for the trial-expired screen.
                                  runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          proceedToTrialExpired();
                                      }
                                  });

                              }
                          }
                      });
                  }
              }
          }
        );
    }

    /**
     * Purchased items go to the server check; a pending purchase turns the button into "Restart",
     * which opens the access screen; any other state is ignored.
     */
    public void handlePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            purchaseTask = new PurchaseCheckTask().execute(purchase);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            showToast("Please return after completing purchase!");
            actionButton.setText("Restart");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    proceedToAccess();
                }
            });
        }
    }
}
