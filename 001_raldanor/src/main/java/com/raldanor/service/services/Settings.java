package com.raldanor.service.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in the preferences.
 */
public class Settings {

    private static final String PREFERENCE = "settings";
    private static final String NEW_REG = "new_reg";
    private static final String LAN_SERVER_PORT = "lan_server_port";
    private static final int DEFAULT_LAN_SERVER_PORT = 8080;

    private final SharedPreferences preferences;

    public Settings(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * True while a registration is in progress; a first start counts as one.
     */
    public boolean isNewReg() {
        return preferences.getBoolean(NEW_REG, true);
    }

    @SuppressLint("ApplySharedPref")
    public void setNewReg(boolean newReg) {
        preferences.edit().putBoolean(NEW_REG, newReg).commit();
    }

    /**
     * The port of the LAN websocket server; 0 lets the system choose a free one.
     */
    public int getLanServerPort() {
        return preferences.getInt(LAN_SERVER_PORT, DEFAULT_LAN_SERVER_PORT);
    }
}
