/*
 * Opens the URL from the "url" extra in a second WebView. When that URL's host is a store domain,
 * the page gets the webInterface bridge and, unless it is a video walkthrough, jdInterface, and
 * its links to non-store hosts go to ActivityForExternalUrls while store links load in place.
 * Pages from other hosts get no bridges and load every link themselves. The static secondActivity
 * lets newWebInterface.endActivity close this screen.
 */
package com.elbedor.jdsupremesolarsystems;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.justdialpayui.MyJavaScriptInterface;

public class secondWebview extends Activity {

    private WebView webview = null;
    public static Activity secondActivity;
    private boolean isVideoWebview = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_webview);
        webview = findViewById(R.id.webview2);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        // Only the store's own pages get the native bridges; their links to other sites open in ActivityForExternalUrls
        final boolean isStorePage = !MainActivity.isExternalOrNot(Uri.parse(getIntent().getStringExtra("url")).getHost());
        if(isStorePage) webview.addJavascriptInterface(new newWebInterface(this, this), "webInterface");
        // Each new instance overwrites this, so endActivity closes the most recently created one.
        secondActivity = this;
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false loads the URL here; for example on a non-store start page every
                // link stays, while on a store page a link to example.org opens
                // ActivityForExternalUrls.
                if (!isStorePage || !MainActivity.isExternalOrNot(Uri.parse(url).getHost())) {
                    return false;
                }
                Intent intent = new Intent(getApplicationContext(), ActivityForExternalUrls.class);
                intent.putExtra("newurl", url);
                startActivity(intent);
                return true;
            }
        });
        // A URL containing "videoWalkthrough" gets no jdInterface, and its back presses are handed
        // to the page.
        if(getIntent().getStringExtra("url").contains("videoWalkthrough")){
            isVideoWebview = true;
        }
        else if(isStorePage){
            webview.addJavascriptInterface(new MyJavaScriptInterface(this, this,webview), "jdInterface");
        }
        webview.loadUrl(getIntent().getStringExtra("url"));


    }

    @Override
    public void onBackPressed() {
        // Portrait is forced on every back press, in both branches.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        if(isVideoWebview){
            // For video pages back is handed to the page script and the activity is not finished
            // here.
            webview.loadUrl("javascript:window.webInterface.hardwareBackPressed();");
        }
        else{
            super.onBackPressed();
        }

    }
}
