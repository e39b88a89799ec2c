/*
 * Keeps one Netty websocket channel to the harbor server and passes its events to an
 * OnWebSocketEventListener. connect builds a ws or wss URI from ConnectionArguments and sets up a
 * pipeline of optional TLS, HTTP codec, aggregator, websocket handshake and FrameHandler. It ties
 * onClose to the channel's close future before the connect finishes. FrameHandler reports the
 * completed handshake as onOpen and parses each binary frame into an HRPCProto.Message.
 * writeAndFlush and disconnect act on the latest channel and do nothing before the first connect.
 */
package com.raldanor.harbor.client.websocket;

import android.content.Context;

import com.raldanor.WebkeyApplication;
import com.raldanor.harbor.HRPCProto;
import com.raldanor.harbor.client.ConnectionArguments;
import com.raldanor.harbor.settings.HarborServerSettings;

import java.net.URI;

import javax.net.ssl.SSLException;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * The websocket to harbor: one serialized HRPCProto.Message in each binary frame. TLS trusts what
 * the JDK trusts.
 */
public class MyWebSocketClientNetty {
    private static final String LOGTAG = "MyWebSocketClientNetty";
    /**
     * The largest websocket frame payload accepted: 16 × 1024 × 1024 = 16,777,216 bytes.
     */
    private static final int MAX_FRAME_SIZE = 16 * 1024 * 1024;

    // One daemon thread serves every harbor connection.
    private static final EventLoopGroup GROUP = new NioEventLoopGroup(1, new DefaultThreadFactory("harbor", true));

    private final ConnectionArguments arguments;
    private final OnWebSocketEventListener listener;
    /**
     * Replaced on each connect; volatile so that writers on other threads see the latest channel.
     */
    private volatile Channel channel;

    public MyWebSocketClientNetty(Context context, ConnectionArguments arguments, OnWebSocketEventListener listener) {
        this.arguments = arguments;
        this.listener = listener;
    }

    /**
     * onOpen follows the websocket handshake; onClose follows the channel's close, also when the
     * connection could not be made.
     */
    public synchronized void connect() {
        final String host = arguments.getHost();
        final int port = arguments.getPort();
        final URI uri = URI.create((arguments.isSecure() ? "wss://" : "ws://") + host + ":" + port
                + HarborServerSettings.PATH_HARBOR_CONNECTION);
        final SslContext sslContext;
        try {
            // HTTPS endpoint identification makes the TLS handshake check the server certificate
            // against the host name. A null context means plain ws, and no TLS handler is added.
            sslContext = arguments.isSecure()
                    ? SslContextBuilder.forClient().endpointIdentificationAlgorithm("HTTPS").build() : null;
        } catch (SSLException e) {
            WebkeyApplication.logE(LOGTAG, "TLS setup failed", e);
            // A failed TLS setup is reported as a close, so the listener treats it like a failed
            // connection.
            listener.onClose();
            return;
        }

        WebkeyApplication.log(LOGTAG, "Connecting to " + uri);
        Bootstrap bootstrap = new Bootstrap().group(GROUP).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        if (sslContext != null) {
                            // TLS is first in the pipeline so every later handler sees plain
                            // bytes; host and port tell the handler which peer it talks to.
                            ch.pipeline().addLast(sslContext.newHandler(ch.alloc(), host, port));
                        }
                        // The aggregator joins the handshake response into one full HTTP response
                        // of up to 8192 bytes. The handshaker uses no subprotocol, no extensions,
                        // and accepts frames up to MAX_FRAME_SIZE.
                        ch.pipeline().addLast(new HttpClientCodec(), new HttpObjectAggregator(8192),
                                new WebSocketClientProtocolHandler(WebSocketClientHandshakerFactory.newHandshaker(
                                        uri, WebSocketVersion.V13, null, false, new DefaultHttpHeaders(), MAX_FRAME_SIZE)),
                                new FrameHandler());
                    }
                });
        ChannelFuture future = bootstrap.connect(host, port);
        // The channel is stored before the connect completes, so externalReconnectTrigger sees it
        // as open and does not start a second one while this one is connecting.
        channel = future.channel();
        // Registered once per channel, so each attempt leads to one onClose when its channel
        // closes, whether the connect failed, the server closed it or disconnect was called.
        channel.closeFuture().addListener(closed -> listener.onClose());
        future.addListener(connected -> {
            if (!connected.isSuccess()) {
                WebkeyApplication.logE(LOGTAG, "Connect failed", connected.cause());
                // Closing the failed channel completes its close future, which is how a failed
                // connect reaches onClose.
                future.channel().close();
            }
        });
    }

    /**
     * Sends the websocket close frame, then closes the channel.
     */
    public void disconnect() {
        Channel current = channel;
        if (current != null) {
            // The CLOSE listener runs after the write completes, successfully or not, so the
            // channel is closed either way.
            current.writeAndFlush(new CloseWebSocketFrame()).addListener(ChannelFutureListener.CLOSE);
        }
    }

    public void writeAndFlush(HRPCProto.Message message) {
        Channel current = channel;
        if (current != null) {
            // wrappedBuffer wraps the serialized array without copying it.
            current.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(message.toByteArray())));
        }
    }

    /**
     * Connects now unless a connection is open or being made.
     */
    public synchronized void externalReconnectTrigger() {
        // Because isOpen already holds while a connect is in progress, a trigger during connecting
        // does nothing.
        if (channel == null || !channel.isOpen()) {
            connect();
        }
    }

    private class FrameHandler extends SimpleChannelInboundHandler<BinaryWebSocketFrame> {

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            // The handshake event comes only once the upgrade response is accepted, after which
            // frames can flow. That is why onOpen waits for it rather than for the TCP connect.
            if (evt == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
                listener.onOpen();
            }
            // Passing the event on keeps it moving through the rest of the pipeline.
            super.userEventTriggered(ctx, evt);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, BinaryWebSocketFrame frame) throws Exception {
            // SimpleChannelInboundHandler releases the frame after this returns, so the message is
            // parsed here. A parse failure throws and goes to exceptionCaught. Frames of other
            // types don't match this handler and are passed on.
            listener.onMessage(HRPCProto.Message.parseFrom(new ByteBufInputStream(frame.content())));
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            WebkeyApplication.logE(LOGTAG, "Connection error", cause);
            // Closing on any error ends the connection, and the close future then brings onClose.
            ctx.close();
        }
    }
}
