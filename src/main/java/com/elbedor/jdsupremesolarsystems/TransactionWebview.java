/*
 * Shows one WebView opened on the URL from the intent's "url" extra, with JavaScript and DOM
 * storage turned on. A myInterface object bound to this activity is exposed to the page under the
 * name myInterface.
 */
package com.elbedor.jdsupremesolarsystems;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.myInterface;

public class TransactionWebview extends Activity {

    /**
     * Assigned in onCreate, so it refers to the most recently created instance of this screen.
     */
    public static Activity transactionawebviewact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_webview);
        transactionawebviewact = this;
        WebView webview = findViewById(R.id.webview2);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.addJavascriptInterface(new myInterface(this, this), "myInterface");
        // A plain WebViewClient keeps links loading inside this WebView instead of handing them to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
