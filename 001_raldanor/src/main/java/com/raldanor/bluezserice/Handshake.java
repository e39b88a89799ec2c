/*
 * Runs the client side of a four-byte challenge handshake: it sends a random challenge, checks the
 * peer's reply against values derived from it, then sends a confirmation, returning false on any
 * mismatch or stream error.
 */
package com.raldanor.bluezserice;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Handshake {

    /**
     * 检查握手协议
     *
     * @param inputStream in
     * @param outputStream out
     * @return 是否通过
     */
    public static boolean checkHandshake(InputStream inputStream, OutputStream outputStream){
        if (inputStream == null || outputStream == null){
            return false;
        }
        byte[] buffer = new byte[4];
        try {
            // m and n range from 0 to 254; for m=0x12 and n=0x34 the check byte is
            // ((0x10|0x04)^0x35)+5=0x26.
            int m = (int)(Math.random()*255);
            int n = (int)(Math.random()*255);
            int mbyte = m;
            mbyte = mbyte & 0xf0;
            int nbyte = n;
            nbyte = nbyte & 0x0f;
            // 校验字节: 高四位取m, 低四位取n
            int sbyte = (mbyte | nbyte) ^ 0x35;
            sbyte += 5;
            buffer[0] = 0x55;
            buffer[1] = (byte)m;
            buffer[2] = (byte)n;
            buffer[3] = (byte)sbyte;
            outputStream.write(buffer);
            outputStream.flush();//发送
            // Blocks until four bytes arrive; a stream that ends early throws, which yields false.
            new DataInputStream(inputStream).readFully(buffer); // the reply may come in parts
            mbyte = buffer[0]; //服务器返回的数据
            // Masking undoes byte sign extension, so the comparisons use 0 to 255.
            mbyte = mbyte & 0xff;
            nbyte = buffer[1];
            nbyte = nbyte & 0xff;
            int cbyte = buffer[2];
            cbyte = cbyte & 0xff;
            int dbyte = buffer[3];
            dbyte = dbyte & 0xff;
            if(mbyte != 0xAA) return false;
            // For that example the expected reply is 0xAA, 0x6D, 0x7C, 0x11.
            if(nbyte != (((m ^ 0x78)+3) & 0xff)) return false;
            if(cbyte != (((n + 7) ^ 0x47) & 0xff)) return false;
            if (dbyte != (nbyte ^ cbyte)) return false;
            //发送确认握手包
            buffer[0] = (byte)0x88;
            dbyte = m ^ n;
            dbyte = dbyte ^ sbyte;
            // Bytes 2 and 3 still hold the peer's reply, so the confirmation echoes them.
            buffer[1] = (byte)dbyte;
            outputStream.write(buffer);
            outputStream.flush();//发送
            return true;//握手成功
        } catch (Exception e) {
        }
        return false;
    }
}
