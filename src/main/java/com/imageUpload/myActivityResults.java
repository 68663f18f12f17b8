package com.imageUpload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class myActivityResults {
    private Context mContext;
    private Activity mActivity;

    public void initailize(Context ctx, Activity activity) {
        mContext = ctx;
        mActivity = activity;
    }

    // No screen of the app is started for a result yet, so there is nothing to hand on
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
