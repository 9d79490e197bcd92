/*
 * Shows a fixed web portal in a full-screen WebView with JavaScript, DOM storage, zoom and file
 * and content access enabled, and keeps the screen on. HTML file inputs work by passing the
 * WebView's chooser request to a system picker started with request code 100 and returning the
 * picked files from onActivityResult. The Back key walks back through the page history before
 * leaving the activity.
 */
package ixnolix.app;

import app.util.ErrorLog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MyListActivity extends Activity {

    WebView webView;
    /**
     * Holds the WebView's pending file-chooser callback from onShowFileChooser until
     * onActivityResult; null when no request is pending.
     */
    public ValueCallback fileChooserCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ErrorLog.logMessage("onActivityResult");
        if (requestCode == 100 && fileChooserCallback != null) {
            // Turns the picker's result code and intent into the Uri array the page expects;
            // clearing the field afterwards stops a later result from being delivered twice.
            fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            fileChooserCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ErrorLog.logMessage("onBackPressed " + getClass().getSimpleName());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        // Together with the wide viewport below, this zooms out so the page's full width fits the
        // screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        setContentView(webView);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // Double check that we don't have any existing callbacks
                if (fileChooserCallback != null) {
                    // An older unanswered request is answered with null first, so the WebView is
                    // not left waiting on it.
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                }

                fileChooserCallback = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException e) {
                    // Clearing the callback and returning false tells the WebView no chooser was
                    // shown.
                    fileChooserCallback = null;
                    Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }
        });

        webView.loadUrl("https://portal.example");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ErrorLog.logMessage("onDestroy " + getClass().getSimpleName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while there is page history; otherwise the default handling
        // finishes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        ErrorLog.logMessage("onResume " + getClass().getSimpleName());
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
}
