/*
 * Wraps device data into the HRPCProto.Message envelope that MyWebSocketClientNetty serializes
 * into one binary frame. Each static builder sets the message type together with its one matching
 * payload field, so the receiver can tell from the type which field to read.
 */
package com.raldanor.harbor.client;

import com.google.protobuf.ByteString;
import com.raldanor.harbor.HRPCProto;

/**
 * Builds the messages the device sends to harbor.
 */
public class MessageBuilder {

    public static HRPCProto.Message getDeviceInfosMessage(DeviceInfos deviceInfos) {
        HRPCProto.DeviceInfos infos = HRPCProto.DeviceInfos.newBuilder()
                .setModel(deviceInfos.getModel())
                .setBrand(deviceInfos.getBrand())
                .setAndroidVersion(deviceInfos.getAndroidVersion())
                .setAndroidApi(deviceInfos.getAndroidApi())
                .setAppVersion(deviceInfos.getAppVersion())
                .build();
        return HRPCProto.Message.newBuilder()
                .setType(HRPCProto.Message.Type.DEVICEINFOS)
                .setDeviceInfos(infos)
                .build();
    }

    public static HRPCProto.Message getTransportMessage(HarborMessage message) {
        // ByteString.copyFrom copies the bytes, so changing the HarborMessage's array later
        // doesn't alter the built message.
        HRPCProto.Transport transport = HRPCProto.Transport.newBuilder()
                .setPeerId(message.getPeerId())
                .setData(ByteString.copyFrom(message.getData()))
                .build();
        return HRPCProto.Message.newBuilder()
                .setType(HRPCProto.Message.Type.TRANSPORT)
                .setTransport(transport)
                .build();
    }

    /**
     * FACTS and PLAYBOOKRESULT carry their payload as a plain string set on the envelope itself,
     * with no nested message.
     */
    public static HRPCProto.Message getFactsMessage(String factsPayload) {
        return HRPCProto.Message.newBuilder()
                .setType(HRPCProto.Message.Type.FACTS)
                .setFacts(factsPayload)
                .build();
    }

    public static HRPCProto.Message getPlaybookResultMessage(String playbookPayload) {
        return HRPCProto.Message.newBuilder()
                .setType(HRPCProto.Message.Type.PLAYBOOKRESULT)
                .setPlaybookResult(playbookPayload)
                .build();
    }
}
