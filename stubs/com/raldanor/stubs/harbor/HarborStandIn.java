package com.raldanor.stubs.harbor;

import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.raldanor.dapi.ApiService;
import com.raldanor.harbor.HRPCProto;
import com.raldanor.harbor.settings.HarborServerSettings;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;

import fi.iki.elonen.NanoWSD;

/**
 * Stand-in for harbor, the relay server, not the real service. It serves TLS on localhost with the
 * keystore that runs trust (javax.net.ssl.trustStore, password PASSWORD), and the device's
 * websocket at /_harborws, speaking HRPCProto: it accepts the auth of the device tokens it was
 * given and rejects others. Its caller sends harbor's messages to the device and reads what the
 * device sent. Requests under /_api/ go to serveApi: the subscription of the account whose remote
 * admin token the request carries, as its caller set it.
 *
 * Run alone: java -Djavax.net.ssl.trustStore=stubs/harbor-standin.p12 -cp ... \
 *     com.raldanor.stubs.harbor.HarborStandIn PORT [DEVICE_TOKEN...]
 */
public class HarborStandIn extends NanoWSD {

    public static final String PASSWORD = "standin";

    private final List<String> deviceTokens;
    private final BlockingQueue<HRPCProto.Message> received = new LinkedBlockingQueue<>();
    private volatile WebSocket device;
    private final Map<String, String> subscriptions = new ConcurrentHashMap<>();
    private volatile String apiError;

    /**
     * Starts serving on the port (0 takes a free one, see getListeningPort).
     */
    public HarborStandIn(int port, String... deviceTokens) throws IOException, GeneralSecurityException {
        super("localhost", port);
        this.deviceTokens = Arrays.asList(deviceTokens);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        makeSecure(makeSSLSocketFactory(keyStore, keyManagers), null);
        start(0, true);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getUri().startsWith("/_api/")) {
            return serveApi(session);
        }
        if (!HarborServerSettings.PATH_HARBOR_CONNECTION.equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        return super.serve(session);
    }

    /**
     * The harbor API under /_api/: the subscription, for an "Authorization: Bearer" token it knows.
     */
    protected Response serveApi(IHTTPSession session) {
        if (apiError != null) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, apiError);
        }
        if (!ApiService.PATH_SUBSCRIPTION.equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        String auth = session.getHeaders().get("authorization");
        String subscription = auth == null ? null : subscriptions.get(auth.replaceFirst("^Bearer ", ""));
        if (subscription == null) {
            return newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "Unknown token");
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", subscription);
    }

    /**
     * The subscription of the account that calls the API with this remote admin token.
     */
    public void setSubscription(String raToken, String planName, int maxDevices, String status) {
        JsonObject plan = new JsonObject();
        plan.addProperty("PlanName", planName);
        plan.addProperty("MaxDevices", maxDevices);
        JsonObject subscription = new JsonObject();
        subscription.add("Plan", plan);
        subscription.addProperty("Status", status);
        subscriptions.put(raToken, subscription.toString());
    }

    /**
     * While not null, every API request gets this error reply.
     */
    public void setApiError(String error) {
        apiError = error;
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        device = new DeviceSocket(handshake);
        return device;
    }

    /**
     * The next message of this type that the device sent, skipping others; null after 10 s.
     */
    public HRPCProto.Message received(HRPCProto.Message.Type type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        HRPCProto.Message message;
        do {
            message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        } while (message != null && message.getType() != type);
        return message;
    }

    public void sendSettings(HRPCProto.Settings settings) throws IOException {
        send(message(HRPCProto.Message.Type.SETTINGS).setSettings(settings));
    }

    public void sendVisitor(String peerId, boolean open) throws IOException {
        send(message(HRPCProto.Message.Type.VISITOR).setVisitor(
                HRPCProto.Visitor.newBuilder().setPeerId(peerId).setOpen(open)));
    }

    public void sendTransport(String peerId, byte[] data) throws IOException {
        send(message(HRPCProto.Message.Type.TRANSPORT).setTransport(HRPCProto.Transport.newBuilder()
                .setPeerId(peerId).setData(ByteString.copyFrom(data))));
    }

    public void sendConfiguration(HRPCProto.Configuration.Type type, String playbook) throws IOException {
        send(message(HRPCProto.Message.Type.CONFIGURATION).setConfiguration(
                HRPCProto.Configuration.newBuilder().setType(type).setPlaybook(playbook)));
    }

    /**
     * Harbor's reply to the device's REMOTEAUTH request with this id.
     */
    public void sendRemoteAuth(int id, boolean success) throws IOException {
        send(message(HRPCProto.Message.Type.REMOTEAUTH).setRemoteAuth(
                HRPCProto.RemoteAuth.newBuilder().setId(id).setSuccess(success)));
    }

    private static HRPCProto.Message.Builder message(HRPCProto.Message.Type type) {
        return HRPCProto.Message.newBuilder().setType(type);
    }

    private void send(HRPCProto.Message.Builder message) throws IOException {
        device.send(message.build().toByteArray());
    }

    private class DeviceSocket extends WebSocket {

        DeviceSocket(IHTTPSession handshake) {
            super(handshake);
        }

        @Override
        protected void onOpen() {
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            try {
                HRPCProto.Message message = HRPCProto.Message.parseFrom(frame.getBinaryPayload());
                received.add(message);
                if (message.getType() == HRPCProto.Message.Type.AUTH) {
                    send(message(HRPCProto.Message.Type.AUTHRESPONSE).setAuthResponse(authResponse(
                            message.getAuthRequest().getToken())).build().toByteArray());
                }
            } catch (IOException e) {
                onException(e);
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            System.err.println("Harbor stand-in: " + exception);
        }
    }

    /**
     * A known token gets its device's nick address and a new remote admin token.
     */
    private HRPCProto.AuthResponse authResponse(String token) {
        int index = deviceTokens.indexOf(token);
        if (index < 0) {
            return HRPCProto.AuthResponse.newBuilder().setSuccess(false).build();
        }
        return HRPCProto.AuthResponse.newBuilder()
                .setSuccess(true)
                .setNickAddress("https://localhost:" + getListeningPort() + "/device" + (index + 1))
                .setRaToken(UUID.randomUUID().toString())
                .build();
    }

    public static void main(String[] args) throws Exception {
        HarborStandIn harbor = new HarborStandIn(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Harbor stand-in at wss://localhost:" + harbor.getListeningPort()
                + HarborServerSettings.PATH_HARBOR_CONNECTION);
        while (true) {
            System.out.println(harbor.received.take());
        }
    }
}
