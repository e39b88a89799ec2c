package com.raldanor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.raldanor.WebkeyApplication;
import com.raldanor.billing.FeatureStore;
import com.raldanor.harbor.client.HarborClient;
import com.raldanor.harbor.settings.HarborAuthSettings;
import com.raldanor.net.localserver.WsServer;
import com.raldanor.net.visitor.VisitorChangesListener;
import com.raldanor.net.visitor.VisitorManager;
import com.raldanor.service.services.Settings;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

/**
 * Keeps this device reachable while it runs: connected to harbor, and serving the LAN websocket
 * while the LAN server feature is owned. Started with the START_SERVICE action and bound by
 * MainActivity.
 */
public class BackgroundService extends Service {

    private static final String LOGTAG = "BackgroundService";

    private final IBinder binder = new LocalBinder();
    private final VisitorManager visitorManager = new VisitorManager();
    private HarborClient harborClient;
    private WsServer wsServer;
    private volatile boolean alive;

    /**
     * Hands the service itself to a client in the same process.
     */
    public class LocalBinder extends Binder {
        public BackgroundService getService() {
            return BackgroundService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        harborClient = new HarborClient(this, visitorManager);
        harborClient.connect();

        if (new FeatureStore(this).getLanServer()) {
            wsServer = new WsServer(new Settings(this).getLanServerPort(), visitorManager);
            try {
                // No read timeout: a visitor's websocket may stay quiet for long.
                wsServer.start(0);
            } catch (IOException e) {
                WebkeyApplication.logE(LOGTAG, "LAN server did not start", e);
                wsServer = null;
            }
        }
        alive = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        alive = false;
        harborClient.disconnect();
        if (wsServer != null) {
            wsServer.stop();
        }
        super.onDestroy();
    }

    /**
     * True from the service's start until it is stopped.
     */
    public boolean webServiceIsAlive() {
        return alive;
    }

    public void addVisitorChangesListener(VisitorChangesListener listener) {
        visitorManager.addVisitorChangesListener(listener);
    }

    public void removeVisitorChangesListener(VisitorChangesListener listener) {
        visitorManager.removeVisitorChangesListener(listener);
    }

    /**
     * The nick address harbor gave this device, or null before it did.
     */
    public String getWebkeyNickAddress() {
        return new HarborAuthSettings(this).getNickAddress();
    }

    /**
     * Refills the list in place with "ip:port" for each IPv4 LAN address of this device; it stays
     * empty without the LAN server.
     */
    public void getAddresses(List<String> addresses) {
        addresses.clear();
        if (wsServer == null) {
            return;
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        addresses.add(address.getHostAddress() + ":" + wsServer.getListeningPort());
                    }
                }
            }
        } catch (SocketException e) {
            WebkeyApplication.logE(LOGTAG, "Network interfaces unreadable", e);
        }
    }
}
