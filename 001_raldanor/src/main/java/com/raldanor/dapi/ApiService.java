/*
 * Fetches the account subscription from the harbor server's API. getSubscription tags each call
 * with a fresh token object kept in a synchronized set and does the HTTP request on a new thread
 * through open. It passes the outcome to deliver, which posts to the main looper and runs the
 * listener only if the token is still in the set. cancelDeviceListRequests empties that set, so
 * results arriving afterwards are dropped, and removing the token on delivery lets each request
 * call its listener at most once.
 */
package com.raldanor.dapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.raldanor.WebkeyApplication;
import com.raldanor.dapi.merchant.OnGetSubscriptionListener;
import com.raldanor.dapi.merchant.Subscription;
import com.raldanor.harbor.settings.HarborAuthSettings;
import com.raldanor.harbor.settings.HarborServerSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Calls the harbor API with this device's token. Each request runs on its own thread and calls
 * its listener on the main thread, unless the request was cancelled before.
 */
public class ApiService {

    private static final String LOGTAG = "ApiService";
    public static final String PATH_SUBSCRIPTION = "/_api/merchant/subscription";
    /**
     * Used for both the connect and the read timeout, so a stalled request ends in onInternalError
     * after about 15 seconds per phase.
     */
    private static final int TIMEOUT_MS = 15000;

    private final HarborServerSettings serverSettings;
    private final HarborAuthSettings authSettings;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Identity-compared tokens of requests whose listener may still run; touched from worker
     * threads and the main thread.
     */
    private final Set<Object> requests = Collections.synchronizedSet(new HashSet<>());

    public ApiService(Context context) {
        serverSettings = new HarborServerSettings(context);
        authSettings = new HarborAuthSettings(context);
    }

    /**
     * The token the API is called with.
     */
    public String getRAToken() {
        return authSettings.getRAToken();
    }

    public void getSubscription(OnGetSubscriptionListener listener) {
        // A plain Object is unique by identity, so two requests never share a token, even for the
        // same listener.
        Object request = new Object();
        requests.add(request);
        new Thread(() -> {
            try {
                HttpURLConnection conn = open(PATH_SUBSCRIPTION);
                int code = conn.getResponseCode();
                // Any status outside 200 to 299 goes to onError with the error stream's body. For
                // example, 404 gives 404 / 100 = 4, which is not 2.
                if (code / 100 != 2) {
                    String error = "HTTP " + code + ": " + read(conn.getErrorStream());
                    deliver(request, () -> listener.onError(error));
                    return;
                }
                // Gson returns null for an empty body. That case is turned into an IOException, so
                // it ends in onInternalError rather than onSuccess.
                Subscription subscription = new Gson().fromJson(new InputStreamReader(conn.getInputStream(), "UTF-8"), Subscription.class);
                if (subscription == null) {
                    throw new IOException("empty reply");
                }
                deliver(request, () -> listener.onSuccess(subscription));
            } catch (IOException | RuntimeException e) {
                WebkeyApplication.logE(LOGTAG, "Subscription request failed", e);
                deliver(request, () -> listener.onInternalError(e.toString()));
            }
        }).start();
    }

    /**
     * The outstanding requests call no listener any more.
     */
    public void cancelDeviceListRequests() {
        requests.clear();
    }

    private HttpURLConnection open(String path) throws IOException {
        // Scheme, host and port are read from the settings on each call, so a changed harbor
        // address applies to the next request.
        String protocol = serverSettings.isSecure() ? "https" : "http";
        URL url = new URL(protocol, serverSettings.getHarborServerHost(), serverSettings.getHarborServerPort(), path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        // The token is read fresh per request, so one newly stored by harbor auth is used at once.
        conn.setRequestProperty("Authorization", "Bearer " + getRAToken());
        return conn;
    }

    private void deliver(Object request, Runnable callback) {
        mainHandler.post(() -> {
            // remove, not contains: the first delivery takes the token, and after the set is
            // cleared this is a no-op.
            if (requests.remove(request)) {
                callback.run();
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        // A missing error stream gives an empty text, so the onError message then ends after the
        // colon.
        return in == null ? "" : new String(in.readAllBytes(), "UTF-8");
    }
}
