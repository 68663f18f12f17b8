/*
 * Fetches, on a new thread, the store's host list from the common API at MainActivity.domainName
 * and puts it into MainActivity.domainList. The reply must be a JSON array of strings. An empty
 * array, a network error or bad JSON leaves the current list and only logs under the tag
 * HTTPRequest.
 */
package com.jdMessaging;

import android.util.Log;

import com.elbedor.jdsupremesolarsystems.MainActivity;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class HTTPRequest {

    public static void fetchDomainList(final String storeId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = MainActivity.domainName + "/marketplace/static/php/web/common_api.php?action=domainList&storeId=" + storeId;
                try (InputStream in = new URL(url).openStream()) {
                    // The \\A delimiter makes next() return the whole body as one token; an empty
                    // body makes it throw, which ends in the catch below.
                    JSONArray hosts = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    List<String> domains = new ArrayList<>();
                    for (int i = 0; i < hosts.length(); i++) {
                        domains.add(hosts.getString(i));
                    }
                    if (!domains.isEmpty()) {
                        MainActivity.domainList = domains;
                    }
                } catch (Exception e) {
                    Log.e("HTTPRequest", "Domain list not fetched, keeping the built-in one", e);
                }
            }
        }).start();
    }
}
