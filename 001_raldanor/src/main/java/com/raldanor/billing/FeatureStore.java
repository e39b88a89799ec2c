package com.raldanor.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The paid features this device owns, kept in the preferences as billing last reported them.
 */
public class FeatureStore {

    private static final String PREFERENCE = "features";
    private static final String LAN_SERVER = "lan_server";

    private final SharedPreferences preferences;

    public FeatureStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Whether the LAN server is owned; not until billing says so.
     */
    public boolean getLanServer() {
        return preferences.getBoolean(LAN_SERVER, false);
    }

    @SuppressLint("ApplySharedPref")
    public void setLanServer(boolean owned) {
        preferences.edit().putBoolean(LAN_SERVER, owned).commit();
    }
}
