package com.raldanor.harbor.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * What a successful harbor auth gives this device: the nick address it is reached at, and the
 * token the remote admin API is called with.
 */
public class HarborAuthSettings {

    private static final String PREFERENCE = "harbor_auth";
    private static final String NICK_ADDRESS = "nick_address";
    private static final String RA_TOKEN = "ra_token";

    private final SharedPreferences preferences;

    public HarborAuthSettings(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * True once harbor has accepted this device and given it a nick address.
     */
    public boolean isRegisteredToHarbor() {
        return getNickAddress() != null;
    }

    public String getNickAddress() {
        return preferences.getString(NICK_ADDRESS, null);
    }

    public String getRAToken() {
        return preferences.getString(RA_TOKEN, null);
    }

    @SuppressLint("ApplySharedPref")
    public void setAuthResult(String nickAddress, String raToken) {
        preferences.edit().putString(NICK_ADDRESS, nickAddress).putString(RA_TOKEN, raToken).commit();
    }
}
