/*
 * Tests Handshake.checkHandshake against Peer, which records what the device writes and, on the
 * fourth byte, answers from challenge bytes 1 and 2 through a pipe into the device's input. The
 * reply is queued inside write(), so the whole exchange runs on one thread.
 */
package com.raldanor.bluezserice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class HandshakeTest {

    /** A peer that reads the 4-byte challenge and answers it, correctly or not. */
    private static class Peer extends OutputStream {
        /**
         * Every byte the device writes, kept so the tests can inspect the challenge and the
         * closing bytes.
         */
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        final PipedOutputStream toDevice = new PipedOutputStream();
        final PipedInputStream deviceIn;
        final boolean correct;

        Peer(boolean correct) throws IOException {
            this.correct = correct;
            deviceIn = new PipedInputStream(toDevice);
        }

        @Override
        public void write(int b) throws IOException {
            written.write(b);
            byte[] w = written.toByteArray();
            // Only the fourth byte triggers the reply; the device's later bytes just grow the
            // buffer. Worked: challenge bytes 0x12 and 0x34 give b1 = (0x12 ^ 0x78) + 3 = 0x6D, b2
            // = (0x3B ^ 0x47) = 0x7C and b3 = 0x11, or 0x12 from a wrong peer.
            if (w.length == 4) {
                int m = w[1] & 0xff;
                int n = w[2] & 0xff;
                int b1 = (m ^ 0x78) + 3;
                int b2 = ((n + 7) ^ 0x47) & 0xff;
                int b3 = correct ? b1 ^ b2 : (b1 ^ b2) + 1;
                toDevice.write(new byte[]{(byte) 0xAA, (byte) b1, (byte) b2, (byte) b3});
            }
        }
    }

    @Test
    public void aPeerThatAnswersByTheProtocolPasses() throws IOException {
        Peer peer = new Peer(true);
        assertTrue(Handshake.checkHandshake(peer.deviceIn, peer));
        byte[] w = peer.written.toByteArray();
        assertEquals(8, w.length);
        assertEquals((byte) 0x55, w[0]);
        assertEquals((byte) 0x88, w[4]);
        // Worked: w[1]=0x12 and w[2]=0x34 give sbyte = (0x14 ^ 0x35) + 5 = 0x26, so w[5] = 0x12 ^
        // 0x34 ^ 0x26 = 0x00.
        int sbyte = (((w[1] & 0xf0) | (w[2] & 0x0f)) ^ 0x35) + 5;
        assertEquals((byte) ((w[1] & 0xff) ^ (w[2] & 0xff) ^ sbyte), w[5]);
    }

    @Test
    public void aReplyInPartsPasses() throws IOException {
        Peer peer = new Peer(true);
        // Caps each array read at two bytes, so the 4-byte reply arrives in two parts and the
        // handshake must keep reading.
        InputStream twoBytesARead = new FilterInputStream(peer.deviceIn) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 2));
            }
        };
        assertTrue(Handshake.checkHandshake(twoBytesARead, peer));
    }

    @Test
    public void aWrongAnswerOrNoStreamFails() throws IOException {
        Peer peer = new Peer(false);
        assertFalse(Handshake.checkHandshake(peer.deviceIn, peer));
        // A wrong check byte ends the exchange after the challenge, with no closing bytes written.
        assertEquals(4, peer.written.size());
        assertFalse(Handshake.checkHandshake(null, new ByteArrayOutputStream()));
        assertFalse(Handshake.checkHandshake(InputStream.nullInputStream(), null));
    }
}
