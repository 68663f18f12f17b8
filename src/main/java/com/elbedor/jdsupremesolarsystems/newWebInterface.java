/*
 * JavaScript bridge registered as "webInterface": openNewWebview starts secondWebview with the URL
 * in its "url" extra, and endActivity finishes the instance held in secondWebview.secondActivity,
 * which secondWebview sets in its onCreate.
 */
package com.elbedor.jdsupremesolarsystems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

public class newWebInterface {
    private Context mContext;
    private Activity mActivity;

    public newWebInterface(Context ctx , Activity activity){
        mContext = ctx;
        mActivity = activity;
    }

    @JavascriptInterface
    public void openNewWebview(String url) {
        Intent intent = new Intent(mContext , secondWebview.class);
        intent.putExtra("url", url);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void endActivity(){
        secondWebview.secondActivity.finish();
    }
}
