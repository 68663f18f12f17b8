/*
 * Robolectric tests that drive MainActivity and the screens it opens through their WebView
 * clients, JavaScript bridges, dialogs and permission results. They cover link routing, downloads,
 * voice search, the payment screen and the store domain list. Before each test, domainName points
 * at a port just freed, so the background fetch fails unless a test starts StoreApiStub.
 * domainList is also reset to the list captured when this class loaded.
 */
package com.elbedor.jdsupremesolarsystems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.myInterface;
import com.justdialpayui.MyJavaScriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import storeapi.StoreApiStub;

@RunWith(RobolectricTestRunner.class)
public class StoreAppTest {
    /**
     * Captured when this class loads. The method run before each test puts it back, and the waits
     * below compare by reference to see whether the fetch replaced it.
     */
    static final List<String> BUILT_IN_DOMAINS = MainActivity.domainList;
    /**
     * Expected to stay inside the app with the built-in list alone.
     */
    static final String STORE_PAGE = "https://shop.storehub.example/cart";
    /**
     * Expected to stay inside the app only once the fetched list has arrived; with the built-in
     * list it goes to ActivityForExternalUrls.
     */
    static final String EXTRA_HOST_PAGE = "https://supremesolarsystems.example/offers";
    static final String OUTSIDE_PAGE = "https://www.example.org/warranty";
    static final String FILE_URL = "https://shop.storehub.example/files/brochure.pdf";
    static final String EXTERNAL_SCREEN = ActivityForExternalUrls.class.getName();

    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Binding port 0 takes a free port, and closing the socket at once leaves nothing listening
     * there. The fetch is therefore refused and logs one error.
     */
    @Before
    public void nothingListensAtTheStoreApi() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            MainActivity.domainName = "http://127.0.0.1:" + socket.getLocalPort();
        }
        // domainList is static, so a list swapped in by an earlier test would otherwise carry
        // over.
        MainActivity.domainList = BUILT_IN_DOMAINS;
    }

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    static ShadowWebView main() {
        return shadowOf(MainActivity.webView);
    }

    MyJavaScriptInterface jdInterface() {
        return (MyJavaScriptInterface) main().getJavascriptInterface("jdInterface");
    }

    // Hands a link to the main screen; gives the screen it opened, and checks it kept the link from the WebView then
    Intent route(String url) {
        boolean handled = main().getWebViewClient().shouldOverrideUrlLoading(MainActivity.webView, url);
        // getNextStartedActivity takes the intent off the queue, so each call sees only the screen
        // its own link started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // jds: links count as handled without opening a screen. Any other link must be handled
        // exactly when a screen was started, and the URL serves as the failure message.
        assertEquals(url, handled, started != null || url.startsWith("jds:"));
        return started;
    }

    /**
     * setup() runs the screen through create, start and resume with this intent, so onCreate
     * already sees its extras.
     */
    static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static ShadowWebView webViewOf(android.app.Activity screen, int id) {
        return shadowOf((WebView) screen.findViewById(id));
    }

    /**
     * Marks the permission as granted for the whole application, so later checkSelfPermission
     * calls report it.
     */
    static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    // ---- Start

    @Test
    public void launchLoadsTheStoreWithItsBridgesAndHidesTheLoader() {
        start();
        assertEquals(MainActivity.loadUrl, main().getLastLoadedUrl());
        for (String bridge : new String[]{"jdInterface", "HtmlViewer", "webInterface"}) {
            assertTrue(bridge, main().getJavascriptInterface(bridge) != null);
        }
        // An https page is expected never to load http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, MainActivity.webView.getSettings().getMixedContentMode());
        View loader = activity.findViewById(R.id.circular_loader_layout);
        // The loader stays at 70 percent and goes at 71, which pins the cut-off to progress above
        // 70.
        main().getWebChromeClient().onProgressChanged(MainActivity.webView, 70);
        assertEquals(View.VISIBLE, loader.getVisibility());
        main().getWebChromeClient().onProgressChanged(MainActivity.webView, 71);
        assertEquals(View.GONE, loader.getVisibility());
    }

    @Test
    public void withoutNetworkTheErrorDialogShowsAndOkCloses() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app find no connection at launch.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Error", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Dialog button clicks are delivered through a handler message, so the looper must run
        // before the activity can have finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksAreRoutedByKind() {
        start();
        assertEquals(Intent.ACTION_DIAL, route("tel:+911234567890").getAction());
        assertEquals(Intent.ACTION_SENDTO, route("mailto:sales@storehub.example").getAction());
        // The forceIntent=true query sends even an in-app page out as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, route(STORE_PAGE + "?forceIntent=true").getAction());
        // The bare store page is left to the WebView, so no screen starts.
        assertNull(route(STORE_PAGE));
        Intent outside = route(OUTSIDE_PAGE);
        assertEquals(EXTERNAL_SCREEN, outside.getComponent().getClassName());
        assertEquals(OUTSIDE_PAGE, outside.getStringExtra("newurl"));
        // urlmobileapp=staticpage sends an in-app page to ActivityForExternalUrls as well.
        assertEquals(EXTERNAL_SCREEN, route(STORE_PAGE + "?urlmobileapp=staticpage").getComponent().getClassName());
    }

    @Test
    public void externalUrlScreenShowsHostProgressAndGoesBack() {
        Intent intent = new Intent().putExtra("newurl", OUTSIDE_PAGE);
        ActivityForExternalUrls screen = open(ActivityForExternalUrls.class, intent);
        ShadowWebView webView = webViewOf(screen, R.id.exturls_webview);
        ProgressBar progressBar = (ProgressBar) screen.findViewById(R.id.exturl_progressBar);
        assertEquals(OUTSIDE_PAGE, webView.getLastLoadedUrl());
        assertEquals("www.example.org", ((TextView) screen.findViewById(R.id.exturl_toolbar_title)).getText().toString());
        // Progress is copied into the bar, and at 100 the bar is hidden.
        webView.getWebChromeClient().onProgressChanged(null, 40);
        assertEquals(40, progressBar.getProgress());
        webView.getWebChromeClient().onProgressChanged(null, 100);
        assertEquals(View.GONE, progressBar.getVisibility());
        // With history, back steps the WebView back once and keeps the screen. Without history, up
        // navigation finishes it.
        webView.setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(screen.isFinishing());
        webView.setCanGoBack(false);
        assertTrue(screen.onSupportNavigateUp());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void secondWebviewOpensOnTheUrlAndEnds() {
        start();
        ((newWebInterface) main().getJavascriptInterface("webInterface")).openNewWebview("https://shop.storehub.example/videoWalkthrough");
        // The intent has no url extra yet, which is the case the first secondWebview checks.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        secondWebview video = open(secondWebview.class, intent);
        ShadowWebView videoView = webViewOf(video, R.id.webview2);
        // Opened with no url extra, the second screen is expected to expose no jdInterface bridge.
        assertNull(videoView.getJavascriptInterface("jdInterface"));
        video.onBackPressed();
        // Back is passed to the page's hardwareBackPressed function rather than closing the
        // screen.
        assertEquals("javascript:window.webInterface.hardwareBackPressed();", videoView.getLastLoadedUrl());

        // putExtra changes the same intent object, so this and the later open share it with the
        // url replaced each time.
        secondWebview page = open(secondWebview.class, intent.putExtra("url", STORE_PAGE));
        ShadowWebView pageView = webViewOf(page, R.id.webview2);
        assertEquals(STORE_PAGE, pageView.getLastLoadedUrl());
        assertTrue(pageView.getJavascriptInterface("jdInterface") instanceof MyJavaScriptInterface);
        ((newWebInterface) pageView.getJavascriptInterface("webInterface")).endActivity();
        // endActivity finishes only the screen whose bridge was called; the first secondWebview
        // stays open.
        assertTrue(page.isFinishing());
        assertFalse(video.isFinishing());

        // This screen's client hands outside links to ActivityForExternalUrls and lets store pages
        // load in place.
        assertTrue(pageView.getWebViewClient().shouldOverrideUrlLoading(null, OUTSIDE_PAGE));
        assertEquals(OUTSIDE_PAGE, shadowOf(page).getNextStartedActivity().getStringExtra("newurl"));
        assertFalse(pageView.getWebViewClient().shouldOverrideUrlLoading(null, STORE_PAGE));
        // Opened directly on an outside page, the screen is expected to expose neither bridge.
        ShadowWebView outsideView = webViewOf(open(secondWebview.class, intent.putExtra("url", OUTSIDE_PAGE)), R.id.webview2);
        assertNull(outsideView.getJavascriptInterface("jdInterface"));
        assertNull(outsideView.getJavascriptInterface("webInterface"));
    }

    @Test
    public void backOnTheMainScreenAsksThePage() {
        start();
        // Back is expected to call the page's onBackButtonClick function and leave the activity
        // running.
        activity.onBackPressed();
        assertEquals("javascript:onBackButtonClick();", main().getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void statusBarColourIsAppliedAndRestoredAtTheNextStart() {
        start();
        MyJavaScriptInterface.updateStatusBarColor("#2E7D32");
        assertEquals(Color.parseColor("#2E7D32"), activity.getWindow().getStatusBarColor());
        // A fresh MainActivity is expected to read the saved colour back. Preferences last for the
        // whole test, so the value is still there.
        start();
        assertEquals(Color.parseColor("#2E7D32"), activity.getWindow().getStatusBarColor());
    }

    // ---- Store domains

    @Test
    public void fetchedDomainListKeepsTheStoresOtherHostInTheApp() throws Exception {
        // The local server answers from stubs/domains.properties, which must list
        // EXTRA_HOST_PAGE's host for this store.
        MainActivity.domainName = StoreApiStub.start();
        start();
        // The reference check works because HTTPRequest replaces the list object rather than
        // editing it.
        for (int i = 0; i < 100 && MainActivity.domainList == BUILT_IN_DOMAINS; i++) {
            Thread.sleep(100);
        }
        assertNull(route(EXTRA_HOST_PAGE));
        assertNull(route(STORE_PAGE));
    }

    @Test
    public void failedFetchKeepsTheBuiltInList() throws Exception {
        start();
        // The log line is the only sign that the background thread has finished.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("HTTPRequest").isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Exactly one entry means the fetch ran once and failed.
        assertEquals(1, ShadowLog.getLogsForTag("HTTPRequest").size());
        assertEquals(BUILT_IN_DOMAINS, MainActivity.domainList);
        // Without the fetched list, EXTRA_HOST_PAGE's host counts as outside the app.
        assertEquals(EXTERNAL_SCREEN, route(EXTRA_HOST_PAGE).getComponent().getClassName());
        assertNull(route(STORE_PAGE));
    }

    // ---- Downloads

    DownloadManager offerFile() {
        // Acts as the WebView offering a 2048-byte PDF whose Content-Disposition names
        // brochure.pdf, then returns the DownloadManager so its queued requests can be counted.
        main().getDownloadListener().onDownloadStart(FILE_URL, "Mozilla/5.0", "attachment; filename=brochure.pdf", "application/pdf", 2048);
        return (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void offeredFileIsDownloadedWithPermission() {
        grant("android.permission.WRITE_EXTERNAL_STORAGE");
        start();
        DownloadManager downloads = offerFile();
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The request's title is expected to be the file name from the Content-Disposition header.
        assertEquals("brochure.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getTitle().toString());
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offeredFileWaitsForStoragePermission() {
        start();
        // Without storage permission nothing is queued, and the permission is requested instead.
        assertEquals(0, shadowOf(offerFile()).getRequestCount());
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE"), Arrays.asList(requested));
        // Request code 1 matches checkAllPermissions. A denial loads nothing and leaves FILE_URL
        // pending.
        activity.onRequestPermissionsResult(1, requested, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(MainActivity.loadUrl, main().getLastLoadedUrl());
        activity.onRequestPermissionsResult(1, requested, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant reloads FILE_URL, so the DownloadListener sees the file again and can queue it
        // now.
        assertEquals(FILE_URL, main().getLastLoadedUrl());
    }

    // ---- Voice search

    @Test
    public void voiceSearchReportsToThePage() {
        grant("android.permission.RECORD_AUDIO");
        start();
        // With RECORD_AUDIO granted, the bridge starts listening at once.
        jdInterface().startVoiceSearch();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Intent listening = shadowOf(recognizer).getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listening.getAction());
        assertTrue(listening.getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("solar panel")));
        shadowOf(recognizer).triggerOnResults(results);
        // The first recognised phrase is passed to the page as a double-quoted string after
        // 'success'.
        assertEquals("javascript:window.jdInterface.voiceSearchCB('success',\"solar panel\")", main().getLastLoadedUrl());

        // A timeout that comes before any speech has begun is expected to send nothing new, so the
        // success call stays last.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        assertTrue(main().getLastLoadedUrl().contains("'success'"));
        // The shadow has no trigger for speech starting, so the registered listener is read from
        // its private state and called directly.
        RecognitionListener listener = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(shadowOf(recognizer), "getState"), "recognitionListener");
        listener.onBeginningOfSpeech();
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        // Once speech has begun, a no-match error is reported to the page as fail.
        assertEquals("javascript:window.jdInterface.voiceSearchCB('fail')", main().getLastLoadedUrl());

        controller.destroy();
        // Destroying the activity is expected to destroy the recognizer too.
        assertTrue(shadowOf(recognizer).isDestroyed());
    }

    @Test
    public void voiceSearchAsksForTheMicrophoneFirst() {
        start();
        jdInterface().startVoiceSearch();
        // The recognizer received no intent, so listening never started without the microphone
        // permission.
        assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
        assertEquals("android.permission.RECORD_AUDIO", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    // ---- Payment screen

    @Test
    public void paymentScreenReturnsToTheOrder() {
        start();
        jdInterface().openTransactionWebview("https://pay.storehub.example/checkout?order=42");
        TransactionWebview payment = open(TransactionWebview.class, shadowOf(activity).getNextStartedActivity());
        ShadowWebView paymentView = webViewOf(payment, R.id.webview2);
        assertEquals("https://pay.storehub.example/checkout?order=42", paymentView.getLastLoadedUrl());
        myInterface bridge = (myInterface) paymentView.getJavascriptInterface("myInterface");
        // On this screen, myInterface is expected to accept closePaymentActivity and refuse
        // closeApp.
        assertTrue(bridge.checkFunctions("closePaymentActivity"));
        assertFalse(bridge.checkFunctions("closeApp"));

        bridge.finishPayment("https://shop.storehub.example/order/42");
        // finishPayment's work runs on the main looper, so the looper must run before its effects
        // can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.paymentWaitDialog.isShowing());
        assertEquals("https://shop.storehub.example/order/42", main().getLastLoadedUrl());
        assertTrue(payment.isFinishing());

        bridge.finishPayment(null);
        shadowOf(Looper.getMainLooper()).idle();
        // With a null URL, the main WebView is expected to return to MainActivity.loadUrl.
        assertEquals(MainActivity.loadUrl, main().getLastLoadedUrl());
    }

    @Test
    public void ptouchLinkCallsThePageAndOpensNoScreen() {
        start();
        assertNull(route("jds://ptouch"));
        assertEquals("javascript:javaFnCall();", main().getLastLoadedUrl());
    }
}
