/*
 * Shows one URL, passed in the "newurl" extra, in its own WebView under a toolbar with a progress
 * bar. The toolbar title starts as the URL's host and becomes the page title plus host each time a
 * page finishes loading. Back and the toolbar up arrow step back through the WebView history and
 * close the activity only when there is none. MainActivity and secondWebview start it for links
 * whose host is not one of the store's domains.
 */
package com.elbedor.jdsupremesolarsystems;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;

public class ActivityForExternalUrls extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.externalurls_webview);
        webView = (WebView)findViewById(R.id.exturls_webview);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.exturl_toolbar);
        progressBar = (ProgressBar)findViewById(R.id.exturl_progressBar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tints the progress drawable with the app's blue colour resource.
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.blue) , PorterDuff.Mode.SRC_IN);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient());

        progressBar.setProgress(0);

        final String urlToOpen = getIntent().getStringExtra("newurl");
        final TextView toolbarTextView = (TextView) findViewById(R.id.exturl_toolbar_title);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides only at exactly 100 and reappears for any lower value, so it comes
                // back when the next page starts loading.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // The title can be null while a page has none yet; the header then keeps whatever
                // it last showed.
                String title = view.getTitle();
                if(title != null){
                    try {
                        String headerText = title + "\n"+ new URL(url).getHost();
                        toolbarTextView.setText(headerText);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        try {
            // The first header is the host alone; a malformed URL is only logged and leaves the
            // header unchanged, but the load below still runs.
            toolbarTextView.setText(new URL(urlToOpen).getHost());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        webView.loadUrl(urlToOpen);
    }

    @Override
    public void onBackPressed() {
        // History is walked first, so back leaves this screen only from its first page.
        if(webView.canGoBack()){
            webView.goBack();
        }
        else
            super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like back; returning true marks it handled.
        onBackPressed();
        return true;
    }
}
