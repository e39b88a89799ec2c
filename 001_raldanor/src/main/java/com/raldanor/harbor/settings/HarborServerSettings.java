package com.raldanor.harbor.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.raldanor.WebkeyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Each value comes from shared preferences first, then the properties file, then a built-in
 * default.
 */
public class HarborServerSettings {

    private final static String LOGTAG = "HarborServerSettings";
    private final String PREFERENCE = "harbor_con";
    protected final Properties properties;

    private static final String PROPERTIES_PATH = "/data/misc/wk.cfg";
    private static final String HARBOR_ADDRESS = "harbor_address";
    private static final String AMAZON_POOL_ID = "amazon_poolid";
    private static final String AMAZON_REGION = "amazon_region";

    public static final String PATH_HARBOR_CONNECTION = "/_harborws";
    public static final String PATH_DEVICE_REGISTRATION = "/_api/devices";
    public static final String PATH_SIGN_IN_ACCOUNT = "/_api/account";
    public static final String PATH_LOGIN_ACCOUNT = "/_api/account/login";
    public static final String PATH_DEVICE_PAIRING = "/_api/devices/pairing";
    public static final String PATH_DEVICE_MIGRATION = "/_api/devices/migration";
    public static final String PATH_FORGOT_PASSWORD = "/_api/account/password";

    protected final SharedPreferences preferences;

    public HarborServerSettings(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        properties = new Properties();
        loadProperties();
    }

    /**
     * Always true, so the default port is always 443.
     */
    public boolean isSecure() {
        return true;
    }

    private String getHarborAddress() {
        String address = preferences.getString(HARBOR_ADDRESS, null);
        if (address == null)  {
            address = properties.getProperty(HARBOR_ADDRESS, "connect.relay.example");
        }
        return address;
    }

    private int getDefaultPort() {
        return isSecure() ? 443 : 80;
    }

    /**
     * The address has the form "host:port". "relay:8443" gives 8443, while "relay" or "relay:abc"
     * gives the default 443.
     */
    public int getHarborServerPort() {
        String[] parts = getHarborAddress().split(":");
        if (parts.length == 1) {
            return getDefaultPort();
        }

        try {
            return Integer.parseInt(parts[1]);
        } catch (NumberFormatException nfe) {
            return getDefaultPort();
        }
    }

    /**
     * Clearing first keeps a reload from mixing in earlier values. If the file is missing, the
     * defaults stay in effect.
     */
    private void loadProperties() {
        properties.clear();
        File settingsFile = new File(PROPERTIES_PATH);
        if (!settingsFile.exists()) {
            return;
        }

        try (FileInputStream in = new FileInputStream(PROPERTIES_PATH)) {
            properties.load(in);
            WebkeyApplication.log(LOGTAG, "Load harbor settings from property file");
        } catch (IOException e) {
            // A read failure is only logged, and construction still completes.
            WebkeyApplication.logE(LOGTAG, "Properties file read err", e);
        }
    }

    /**
     * Returns the text before the first colon, or the whole address when it has no port.
     */
    public String getHarborServerHost() {
        return getHarborAddress().split(":")[0];
    }

    public String getAmazonPoolId() {
        String poolId = preferences.getString(AMAZON_POOL_ID, null);
        if (poolId == null) {
            poolId = properties.getProperty(AMAZON_POOL_ID, "us-east-1:00000000-0000-0000-0000-000000000000");
        }
        return poolId;
    }

    public String getAmazonRegion() {
        String region = preferences.getString(AMAZON_REGION, null);
        if (region == null) {
            region = properties.getProperty(AMAZON_REGION, "us-east-1");
        }
        return region;
    }

    /**
     * commit() writes synchronously, so the value is stored before this returns. A stored value
     * overrides the properties file.
     */
    @SuppressLint("ApplySharedPref")
    public void setHarborServerAddress(String hostPort) {
        preferences.edit().putString(HARBOR_ADDRESS, hostPort).commit();
    }

    @SuppressLint("ApplySharedPref")
    public void setAmazonPoolId(String poolId) {
        preferences.edit().putString(AMAZON_POOL_ID, poolId).commit();
    }

    @SuppressLint("ApplySharedPref")
    public void setAmazonRegion(String region) {
        preferences.edit().putString(AMAZON_REGION, region).commit();
    }
}
