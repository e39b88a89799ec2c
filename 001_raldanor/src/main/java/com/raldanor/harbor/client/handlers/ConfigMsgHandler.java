package com.raldanor.harbor.client.handlers;

import com.raldanor.harbor.HRPCProto;
import com.raldanor.harbor.client.PlaybookHandler;

public class ConfigMsgHandler implements HarborMessageHandler {

    private final PlaybookHandler playbookHandler;

    public ConfigMsgHandler(PlaybookHandler playbookHandler) {
        this.playbookHandler = playbookHandler;
    }

    @Override
    public void onMessage(HRPCProto.Message message) {
        HRPCProto.Configuration configuration = message.getConfiguration();
        // Only PLAYBOOK configurations reach the playbook handler, and any other type is dropped
        // without notice.
        if (validateMsg(configuration)) {
            String playbook = configuration.getPlaybook();
            playbookHandler.onReceivedNewPlaybook(playbook);
        }
    }

    /**
     * Holds no state of its own, so nothing is released.
     */
    @Override
    public void onClosed() {

    }

    private boolean validateMsg(HRPCProto.Configuration configuration) {
        return configuration.getType() == HRPCProto.Configuration.Type.PLAYBOOK;
    }
}
