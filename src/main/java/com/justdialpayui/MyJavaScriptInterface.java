/*
 * Gives web pages a JavaScript bridge that sets and saves the status bar colour, starts voice
 * search on the recognizer in sharedFiles or asks for the microphone first, and opens
 * TransactionWebview on a URL. javaFnCall works the other way and calls the page's javaFnCall
 * function in the main WebView. The static members go through MainActivity.act and
 * MainActivity.webView, so the main screen must be set up first.
 */
package com.justdialpayui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.common.utills;
import com.elbedor.jdsupremesolarsystems.MainActivity;
import com.elbedor.jdsupremesolarsystems.TransactionWebview;
import com.shared.sharedFiles;

public class MyJavaScriptInterface {
    private Context mContext;
    private Activity mActivity;

    public MyJavaScriptInterface(Context ctx, Activity activity, WebView view) {
        mContext = ctx;
        mActivity = activity;
    }

    public MyJavaScriptInterface(Context ctx, Activity activity, String first, String second) {
        mContext = ctx;
        mActivity = activity;
    }

    /**
     * The colour is saved under statusbarcolor before being shown. It is applied on the UI thread
     * because bridge calls come on a WebView background thread. Color.parseColor accepts forms
     * such as #2E7D32 and throws on text it cannot read.
     */
    @JavascriptInterface
    public static void updateStatusBarColor(final String colour) {
        utills.setSharedPref("statusbarcolor", colour);
        MainActivity.act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.act.getWindow().setStatusBarColor(Color.parseColor(colour));
            }
        });
    }

    public static void javaFnCall() {
        MainActivity.act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.webView.loadUrl("javascript:javaFnCall();");
            }
        });
    }

    @JavascriptInterface
    public void startVoiceSearch() {
        // SpeechRecognizer has to be driven from the main thread, and bridge calls arrive off it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sharedFiles.hasPermission("android.permission.RECORD_AUDIO")) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                    sharedFiles.speechRecognizer.startListening(intent);
                } else {
                    // No listening starts here; the user has to call voice search again after
                    // granting.
                    sharedFiles.getPermission("MICROPHONE");
                }
            }
        });
    }

    @JavascriptInterface
    public void openTransactionWebview(String url) {
        Intent transactionWebview = new Intent(mContext, TransactionWebview.class);
        transactionWebview.putExtra("url", url);
        mActivity.startActivity(transactionWebview);
    }
}
