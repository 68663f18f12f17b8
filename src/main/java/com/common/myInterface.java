/*
 * Lets a web page talk to the payment flow through two JavaScript-callable methods. checkFunctions
 * tells the page whether a name is in a fixed list of supported functions. finishPayment shows
 * MainActivity's wait dialog, loads the given URL (or MainActivity.loadUrl) in MainActivity's
 * WebView and finishes the activity held in TransactionWebview.transactionawebviewact. It relies
 * on MainActivity's static fields having been set in its onCreate.
 */
package com.common;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.elbedor.jdsupremesolarsystems.MainActivity;
import com.elbedor.jdsupremesolarsystems.TransactionWebview;

import java.util.Arrays;
import java.util.List;

public class myInterface {
    Context mContext;
    Activity mActivity;
    /**
     * Names checked by checkFunctions; any other name, including null, makes it return false.
     */
    private static List<String> myFunctions = Arrays.asList("closePaymentActivity");

    public myInterface(Context ctx , Activity act){
        mContext = ctx;
        mActivity = act;
    }

    @JavascriptInterface
    public boolean checkFunctions(String value){
        // The match is exact and case-sensitive.
        if(myFunctions.contains(value)){
            return true;
        }
        else return false;
    }
    @JavascriptInterface
    public void finishPayment(String url){

        System.out.println("Order conifrmation url : "+ url);

        final Runnable showDialogue = new Runnable() {
            @Override
            public void run() {
                MainActivity.paymentWaitDialog.show();
            }
        };
        // JavaScript interface methods are not called on the UI thread, so showing the dialog is
        // posted to it through MainActivity.act.
        MainActivity.act.runOnUiThread(showDialogue);

       if (url != null) {
            System.out.println("redirect success");
        }
        else {
            // loadUrl already starts with the domain
            url = MainActivity.loadUrl;
        }

        // The anonymous Runnable below needs a final copy of the possibly reassigned url.
        final String redirectUrl = url;
        // WebView calls must run on the WebView's own thread, hence post instead of a direct
        // loadUrl.
        MainActivity.webView.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.webView.loadUrl(redirectUrl);
            }
        });
        // TransactionWebview.transactionawebviewact must already be set, or this throws.
        TransactionWebview.transactionawebviewact.finish();
    }
}
