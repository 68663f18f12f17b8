package com.imageUpload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

// No screen of the app is started for a result yet, so there is nothing to keep or hand on
public class myActivityResults {

    /**
     * Both arguments are ignored, so calling it repeatedly changes nothing.
     */
    public void initailize(Context ctx, Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
