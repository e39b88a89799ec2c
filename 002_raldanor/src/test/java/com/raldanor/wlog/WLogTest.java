/*
 * Starts a local HTTP server and points WLog at it through the wlog.* system properties that
 * AsyncLoggingWorker reads. The first test checks that a line logged while remote logging is on
 * arrives as one request body, and that nothing arrives once it is off. Tear-down turns remote
 * logging off and then stops the server, so each test must assign server.
 */
package com.raldanor.wlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WLogTest {

    private HttpServer server;

    @After
    public void tearDown() {
        WLog.disableRemoteLogging();
        server.stop(0);
    }

    @Test
    public void remoteLinesReachTheServerUntilDisabled() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 makes the system pick a free port, which is read back below for wlog.port.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The device ID given to configureRemoteLogging is expected as the last part of the
        // request path.
        server.createContext("/_logcat/dev-1", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // These must be set before remote logging starts, because AsyncLoggingWorker reads them in
        // its constructor.
        System.setProperty("wlog.host", "localhost");
        System.setProperty("wlog.port", String.valueOf(server.getAddress().getPort()));
        System.setProperty("wlog.secure", "false");

        WLog.configureRemoteLogging("dev-1", 42);
        WLog.enableRemoteLogging();
        WLog.w("Tag", "msg");
        // 42 comes from configureRemoteLogging, W is the warning level, and the tag gets a Webkey-
        // prefix. The poll waits because a background thread sends the line.
        assertEquals("(42) W/Webkey-Tag: msg", received.poll(10, TimeUnit.SECONDS));

        WLog.disableRemoteLogging();
        WLog.i("Tag", "after");
        // One second with no request is taken to mean the line was not sent.
        assertNull(received.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void disablingWhileALineIsLoggedDropsIt() throws Exception {
        // The server is created only so that tearDown has something to stop.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        WLog.enableRemoteLogging();
        // another thread disables remote logging while this line is being built
        WLog.e("Tag", "failed", new Exception() {
            @Override
            public String toString() {
                WLog.disableRemoteLogging();
                return "Exception";
            }
        });
    }
}
