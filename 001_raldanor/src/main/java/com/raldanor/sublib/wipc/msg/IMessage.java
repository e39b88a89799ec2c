package com.raldanor.sublib.wipc.msg;

/**
 * A message exposed as a size plus its raw byte payload.
 */
public interface IMessage {
    int getSize();

    byte[] getData();
}
