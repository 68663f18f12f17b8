/*
 * Loads the main screen through setup(), after pointing domainName at a local server from
 * StoreApiStub. It waits for the background domain fetch and prints the start URL, the class
 * behind each of the three bridges, and the resulting domain list.
 */
package com.elbedor.jdsupremesolarsystems;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import storeapi.StoreApiStub;

// Starts the app under Robolectric against the store API stand-in and prints what it did:
// mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity.domainName = StoreApiStub.start();
        // Kept by reference: the loop below ends once HTTPRequest assigns a new list object, or
        // after 100 waits of 100 ms, about ten seconds.
        List<String> builtIn = MainActivity.domainList;
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 100 && MainActivity.domainList == builtIn; i++) {
            Thread.sleep(100);
        }
        ShadowWebView webView = shadowOf(MainActivity.webView);
        System.out.println("Store API (stand-in): " + MainActivity.domainName);
        System.out.println("Loaded URL: " + webView.getLastLoadedUrl());
        for (String bridge : new String[]{"jdInterface", "HtmlViewer", "webInterface"}) {
            // A bridge that is not registered gives null here, and the getClass call then throws
            // and fails the run.
            System.out.println("Bridge " + bridge + ": " + webView.getJavascriptInterface(bridge).getClass().getName());
        }
        System.out.println("Domain list: " + MainActivity.domainList);
    }
}
