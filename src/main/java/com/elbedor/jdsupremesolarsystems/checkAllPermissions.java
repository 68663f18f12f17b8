/*
 * Requests runtime permissions one at a time, under request code 1, through the activity given to
 * init, so init must be called first. The result handler resumes a download waiting in
 * sharedFiles.downloadFileUrl once storage write access is granted.
 */
package com.elbedor.jdsupremesolarsystems;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.shared.sharedFiles;

public class checkAllPermissions {
    private static final int PERMISSION_REQUEST_CODE = 1;
    private Activity mActivity;

    public void init(Context ctx, Activity activity) {
        mActivity = activity;
    }

    public void requestPermission(String permission) {
        mActivity.requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED && sharedFiles.downloadFileUrl != null) {
                // The WebView hands the file to its DownloadListener again, which now saves it
                MainActivity.webView.loadUrl(sharedFiles.downloadFileUrl);
                // Cleared so that a later grant does not load the same file again; a denial leaves
                // it pending.
                sharedFiles.downloadFileUrl = null;
            }
        }
    }
}
