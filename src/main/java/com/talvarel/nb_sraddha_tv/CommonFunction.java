package com.talvarel.nb_sraddha_tv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.StrictMode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks shared by several screens.
 */
public class CommonFunction {

    /**
     * Returns true only when the device has a network and a request to google.com gets HTTP 200
     * within the 1500 ms connect timeout. It blocks, so callers run it off the main thread.
     */
    public static boolean hasActiveInternetConnection(Context context) {
        // Lifts this thread's StrictMode limits so the blocking request below is not refused on a
        // thread that forbids network work.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the answer is false at once, and no request is tried.
        if (connectivityManager.getActiveNetworkInfo() == null) {
            return false;
        }
        try {
            HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            // Only connecting is bounded here; no read timeout is set.
            urlc.setConnectTimeout(1500);
            urlc.connect();
            // Any code but 200, a redirect included, counts as no connection.
            return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (IOException e) {
            return false;
        }
    }
}
