/*
 * Applies a SETTINGS message from harbor by writing each field it carries into
 * HarborServerSettings.
 */
package com.raldanor.harbor.client.handlers;

import android.content.Context;

import com.raldanor.WebkeyApplication;
import com.raldanor.harbor.HRPCProto;
import com.raldanor.harbor.settings.HarborServerSettings;

/**
 * Stores the harbor settings that a SETTINGS message carries; the harbor address takes effect on
 * the next connect.
 */
public class SettingsHandler implements HarborMessageHandler {
    private static final String LOGTAG = "SettingsHandler";

    private final Context context;

    public SettingsHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMessage(HRPCProto.Message message) {
        HRPCProto.Settings settings = message.getSettings();
        // A fresh settings object is made for each message from the kept context.
        HarborServerSettings serverSettings = new HarborServerSettings(context);
        WebkeyApplication.log(LOGTAG, "New settings from harbor");
        // Each field is written only when present, so a message that omits a field leaves its
        // stored value as it was.
        if (settings.hasHarborAddress()) {
            serverSettings.setHarborServerAddress(settings.getHarborAddress());
        }
        if (settings.hasAmazonPoolId()) {
            serverSettings.setAmazonPoolId(settings.getAmazonPoolId());
        }
        if (settings.hasAmazonRegion()) {
            serverSettings.setAmazonRegion(settings.getAmazonRegion());
        }
    }

    /**
     * Nothing to release: stored settings outlive the connection.
     */
    @Override
    public void onClosed() {
    }
}
