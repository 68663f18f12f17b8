/*
 * Hosts the store's main WebView, loads the app-redirect page and wires it to the native side. It
 * adds three JavaScript bridges, hides a splash image and a circular loader as pages load, routes
 * links, starts file downloads and shows a no-network alert. Many fields are public static so that
 * payment and bridge classes and secondWebview can reach the WebView, the wait dialog and this
 * activity once onCreate has run. isExternalOrNot decides from domainList whether a host belongs
 * to the store, and non-store links open in ActivityForExternalUrls. Back presses go to the page's
 * onBackButtonClick script instead of closing the activity.
 */
package com.elbedor.jdsupremesolarsystems;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.utills;
import com.imageUpload.myActivityResults;
import com.jdMessaging.HTTPRequest;
import com.justdialpayui.DBHelper;
import com.justdialpayui.MyJavaScriptInterface;
import com.shared.sharedFiles;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {

    public static WebView webView;
    public static String storeId = "supremesolarsystems";
    public static String supplierId = "1250867";
    public static String domainName = "http://storehub.example";
    /**
     * The start page; myInterface.finishPayment also falls back to it when given a null URL.
     */
    public static String loadUrl = domainName + "/marketplace/static/php/web/common_api.php?action=appRedirect&storeId=" + storeId + "&isLogin=1&appType=Android";
    public static DBHelper mydb;
    public static Activity act;
    public static ProgressDialog paymentWaitDialog;
    /**
     * When true, onResume clears it and calls MyJavaScriptInterface.javaFnCall once.
     */
    public static boolean paymentsuccesful = false;
    public static boolean readSMS = false;
    ImageView splash;
    RelativeLayout circularLoaderLayout;
    public static String deviceToken;
    //********Check for Permissions***************
    public static checkAllPermissions permissionsCheck = new checkAllPermissions();
    /**
     * Hosts treated as the store's own; isExternalOrNot also accepts any subdomain of an entry.
     */
    public static List<String> domainList = Arrays.asList("storehub.example","online.storehub.example","shop.storehub.example","previewshop.storehub.example","editshop.storehub.example");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set first, because static helpers such as getActivity, hideSplashScreenAndShowWebview
        // and myInterface.finishPayment read act.
        act = this;
        splash = findViewById(R.id.splashImageView);
        circularLoaderLayout = findViewById(R.id.circular_loader_layout);
        // One dialog per onCreate: myInterface.finishPayment shows it, and every finished page
        // hides it again.
        paymentWaitDialog = new ProgressDialog(this);
        paymentWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        paymentWaitDialog.setMessage("Loading. Please wait...");
        paymentWaitDialog.setIndeterminate(true);
        paymentWaitDialog.setCanceledOnTouchOutside(false);
        webView = findViewById(R.id.webview);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches these objects as window.jdInterface, window.HtmlViewer and
        // window.webInterface.
        webView.addJavascriptInterface(new MyJavaScriptInterface(this, this, webView), "jdInterface");
        webView.addJavascriptInterface(new MyJavaScriptInterface(this, this, "",""), "HtmlViewer");
        webView.addJavascriptInterface(new newWebInterface(this, this), "webInterface");

        //**************** check for permissions ***************
        permissionsCheck.init(this, this);
        mydb = new DBHelper(this);

//        Application level variables
        sharedFiles.setApplicationContextVariables(this,webView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http resources inside https pages; the setting exists only from Lollipop,
            // hence the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            String statusBarColorStrng = utills.getSharedPref("statusbarcolor");
            // An empty stored value means no saved colour, so the status bar is left as it is.
            if(! statusBarColorStrng.equals("")){
                MyJavaScriptInterface.updateStatusBarColor(statusBarColorStrng);
            }
        }


        //Hide the loader once most of the page has loaded
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loader goes at the first progress above 70 (for example 71), not at 100; the
                // visibility check keeps it from being set again.
                if(newProgress > 70 && circularLoaderLayout.getVisibility() == View.VISIBLE){
                    circularLoaderLayout.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            boolean isLoadError = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The splash is hidden 2 seconds after a page starts, and only when a network is
                // up; offline it stays, which matches connectionErrorAlert showing it.
                if (isNetworkAvailable()) {
                    Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (splash.getVisibility() == View.VISIBLE) {
                                splash.setVisibility(View.GONE);
                            }

                        }
                    }, 2 * 1000);

                }



            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // hide keeps the dialog for reuse; since it runs on every page end, the wait
                // dialog from finishPayment closes when the redirect page finishes.
                paymentWaitDialog.hide();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any error reported here shows the splash, hides the WebView and opens an alert
                // whose only outcomes close the activity.
                isLoadError = true;
                connectionErrorAlert();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("urls : " + url);
                // Stays true when the URL cannot be parsed, so such a URL reaches the external
                // branch unless an earlier prefix test matches it.
                boolean isUrlExternal = true;
                try {
                    isUrlExternal = isExternalOrNot(new URL(url).getHost());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // The tests run in order and the first match wins; for example a store URL
                // containing "forceIntent=true" goes to the system viewer even though its host is
                // internal.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                else if (url.startsWith("mailto:")) {
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(i);
                }
                else if (url.contains("forceIntent=true")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
                else if(url.contains("jds://ptouch")){
                    MyJavaScriptInterface.javaFnCall();
                }
                else if (url.contains("urlmobileapp=staticpage") || url.contains("load=loadInIOSExternalSafari") || isUrlExternal) {
                    Intent intent = new Intent(getApplicationContext(), ActivityForExternalUrls.class);
                    intent.putExtra("newurl", url);
                    startActivity(intent);

                }
                else {
                    // Only store-domain URLs with none of the markers reach here; the default
                    // result lets this WebView load them.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // True tells the WebView the URL was handled outside it and must not be loaded.
                return true;
            }
        });

        /****************** For Download of file from website *****************/
                webView.setDownloadListener(new DownloadListener() {
            @SuppressLint("NewApi")
            @Override
            public void onDownloadStart(String url, String userAgent, String content, String mimetype,
                                        long contentLength) {
                // Without storage permission the URL is stored through sharedFiles and the STORAGE
                // permission is requested instead of downloading.
                if(sharedFiles.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")){
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                    request.setMimeType(mimetype);

                    // The WebView's cookies and user agent are copied so the download request
                    // carries the same session as the page.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file...");
                    request.setTitle(URLUtil.guessFileName(url, content, mimetype));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The name guessed from URL, content disposition and MIME type is used both as
                    // the title and as the file name in the public Downloads folder.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, content, mimetype));
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getApplicationContext(), "Downloading File", //To notify the Client that the file is being downloaded
                            Toast.LENGTH_LONG).show();
                }
                else{
                    sharedFiles.setDownloadFileUrl(url);
                    sharedFiles.getPermission("STORAGE");
                }

            }
        });


        // The domain list is fetched only when online; the start page below is loaded either way.
        if (!isNetworkAvailable()) {
            connectionErrorAlert();
        } else {
            //Check For Domain List
            HTTPRequest.fetchDomainList(storeId);
        }

        sharedFiles.initTextToSpeech();
        sharedFiles.setVoiceListener();
        webView.loadUrl(loadUrl);
    }


    public void connectionErrorAlert() {
        splash.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this,R.style.dialog_light).create();
        alertDialog.setTitle("No Internet Error");
        alertDialog.setMessage("Please check Network Connectivity");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK and cancel both finish the activity, so the alert offers no retry.
                        finish();
                    }
                });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    public void onNotificationClick(String url){

        // Loads the given URL in the main WebView, replacing the current page.
        webView.loadUrl(url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to the shared checker before the default handling.
        permissionsCheck.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo is null when there is no active network, which counts as offline.
        return networkinfo != null && networkinfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        // Back always forces portrait and calls the page's onBackButtonClick; the activity is not
        // finished here, so the page decides what back does.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        webView.loadUrl("javascript:onBackButtonClick();");
    }

    static boolean isExternalOrNot(String hostname) {

        boolean isUrlExternal = true;
        if (hostname == null) {
            return isUrlExternal;
        }
        String host = hostname.toLowerCase(Locale.ROOT);
        for (String domain : domainList) {
            // Null or empty entries are skipped and never match.
            if (domain == null || domain.isEmpty()) {
                continue;
            }
            String allowed = domain.toLowerCase(Locale.ROOT);
            if (host.equals(allowed) || host.endsWith("." + allowed)) {
                isUrlExternal = false;
                break;
            }
        }
        return isUrlExternal;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // A new helper is made for each result and given this activity before it handles the
        // result.
        myActivityResults resultsFunc = new myActivityResults();
        resultsFunc.initailize(this , this);
        resultsFunc.onActivityResult( requestCode, resultCode, data );
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(paymentsuccesful) {
            // Cleared before the call so the callback runs once per successful payment.
            paymentsuccesful = false;
            MyJavaScriptInterface.javaFnCall();
        }

    }

    @Override
    public void onDestroy(){

        // Listeners are released before the activity is torn down.
        sharedFiles.destroyListeners();

        super.onDestroy();
    }

    @Override
    protected void onPause(){

        super.onPause();
    }

    public static Activity getActivity(){
        return act;
    }

    public static void hideSplashScreenAndShowWebview(){
        // act must hold a MainActivity whose onCreate has run, or the cast or the field access
        // fails.
        MainActivity mainActivityObj = (MainActivity) act;
        if(mainActivityObj.circularLoaderLayout.getVisibility() == View.VISIBLE){
            mainActivityObj.circularLoaderLayout.setVisibility(View.GONE);
        }
    }
}
