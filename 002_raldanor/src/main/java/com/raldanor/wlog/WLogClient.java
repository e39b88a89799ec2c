/*
 * Posts log text to a per-device HTTP or HTTPS endpoint. connect must run before write, because
 * write uses the URL that connect builds. Each write opens a new connection.
 */
package com.raldanor.wlog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WLogClient {

    private final String URI = "/_logcat";
    private URL url;
    private final String host;
    private final int port;
    private final boolean secure;
    private String deviceID;

    /**
     * Only the device ID is checked: it must not be null or empty. Host and port are not
     * validated.
     */
    WLogClient(String deviceID, String host, int port, boolean secure) throws IllegalArgumentException {
        if (deviceID == null || deviceID.isEmpty())
            throw new IllegalArgumentException("Token parameter cannot be empty!");
        this.deviceID = deviceID;
        this.secure = secure;
        this.host = host;
        this.port = port;
    }

    public void connect() throws IOException, IllegalArgumentException {
        String protocol = secure ? "https://" : "http://";
        this.url = new URL(protocol + host + ":" + port + URI + "/" + deviceID);
    }

    public void write(String string) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = conn.getOutputStream()) {
            os.write(string.getBytes("UTF-8"));
            // Reading the status code completes the request, but the result is not checked.
            conn.getResponseCode();
        } finally {
            // Runs even when the write fails, so the connection is always released.
            conn.disconnect();
        }
    }
}
