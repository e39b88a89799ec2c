package com.raldanor.harbor.client;

/**
 * The payload of a TRANSPORT message: the peer it comes from or goes to, and its data.
 */
public class HarborMessage {
    private final String peerId;
    private final byte[] data;

    public HarborMessage(String peerId, byte[] data) {
        this.peerId = peerId;
        this.data = data;
    }

    public String getPeerId() {
        return peerId;
    }

    public byte[] getData() {
        return data;
    }
}
