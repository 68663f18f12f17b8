package com.elbedor.jdsupremesolarsystems;

import android.app.Activity;
import android.content.pm.ActivityInfo;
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
        webview = (WebView) findViewById(R.id.webview2);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.addJavascriptInterface(new newWebInterface(this, this), "webInterface");
        secondActivity = this;
        webview.setWebViewClient(new WebViewClient() {
        });
        if(getIntent().getStringExtra("url").contains("videoWalkthrough")){
            isVideoWebview = true;
        }
        else{
            webview.addJavascriptInterface(new MyJavaScriptInterface(this, this,webview), "jdInterface");
        }
        webview.loadUrl(getIntent().getStringExtra("url"));


    }

    @Override
    public void onBackPressed() {
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        if(isVideoWebview){
            webview.loadUrl("javascript:window.webInterface.hardwareBackPressed();");
        }
        else{
            super.onBackPressed();
        }

    }
}
