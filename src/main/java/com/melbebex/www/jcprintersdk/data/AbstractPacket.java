package com.melbebex.www.jcprintersdk.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A frame of the printer protocol: built with toBytes/write, parsed with read.
 */
public abstract class AbstractPacket {

    public abstract boolean hasResponse();

    public abstract boolean isResponse(AbstractPacket packet);

    public abstract int read(byte[] bytes);

    public abstract int read(InputStream inputStream) throws IOException;

    public abstract byte[] toBytes();

    public abstract byte[] write();

    public abstract void write(OutputStream outputStream) throws IOException;
}
