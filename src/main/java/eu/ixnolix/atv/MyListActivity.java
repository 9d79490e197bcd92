/*
 * Full-screen WebView that loads the portal page and lets its forms pick files through the system
 * chooser. On Lollipop and later, onShowFileChooser keeps the WebView's callback in
 * filePathCallback and starts the chooser with request code 100; onActivityResult passes the
 * parsed result back and clears the field. The older branch answers fileCallback for request code
 * 1 in the same way. The back key moves back through the page history before it closes the
 * activity.
 */
package eu.ixnolix.atv;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import eu.ixnolix.atv.common.Logger;

public class MyListActivity extends Activity {

    WebView webView;
    /**
     * Holds the pending callback while a chooser is open and is null otherwise; each callback is
     * answered exactly once, because the WebView will not open another chooser until it gets an
     * answer.
     */
    public ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> fileCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.log("onActivityResult");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 100) {
                if (filePathCallback == null) return;
                // parseResult yields null when the user cancels, which tells the page that no file
                // was chosen.
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                // Cleared so that a later result cannot reach a callback that was already
                // answered.
                filePathCallback = null;
            }
        } else {
            if (requestCode == 1) {
                if (fileCallback == null) return;
                // Null is passed when the chooser was cancelled or returned no data.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            } else {
                // On older devices any other request code only shows this message.
                Toast.makeText(getApplicationContext(), "Failed to Upload File", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Logger.log("onBackPressed " + getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Setting a WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setBuiltInZoomControls(true);
        // File and content access let the page read the file and content URIs that the chooser
        // returns.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        setContentView(webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A previous callback that was never answered gets null first, so the WebView is
                // not left waiting.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                filePathCallback = callback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    // Code 100 is the one onActivityResult checks on Lollipop and later.
                    startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException e) {
                    filePathCallback = null;
                    Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    // The field is cleared and false is returned, so the WebView knows no chooser
                    // opened and the callback won't be answered.
                    return false;
                }
                return true;
            }
        });
        webView.loadUrl("https://my.portal.example");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy " + getClass().getSimpleName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; only when there is none does the default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("onResume " + getClass().getSimpleName());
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
}
