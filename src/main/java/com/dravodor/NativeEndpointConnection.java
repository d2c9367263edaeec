/*
 * An endpoint connection that keeps its protocol and remote address as Java fields and hands
 * reading, writing and closing to native methods.
 */
package com.dravodor;

import java.io.IOException;
import java.nio.ByteBuffer;

public class NativeEndpointConnection implements Connection.Endpoint {
    private long native_address;

    private final String proto;

    private final String remoteAddr;

    public NativeEndpointConnection(String remoteAddr, String proto) {
        this.proto = proto;
        this.remoteAddr = remoteAddr;
    }

    @Override
    public String getProto() {
        return proto;
    }

    @Override
    public String getRemoteAddr() {
        return remoteAddr;
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        // The buffer is then reset so that position 0 up to n holds the bytes read; for example, n
        // = 5 gives position 0 and limit 5, and a negative n makes limit throw
        // IllegalArgumentException.
        int n = readNative(dst);
        dst.position(0);
        dst.limit(n);
        return n;
    }

    @Override
    public int write(ByteBuffer data) throws IOException {
        // The length sent is the limit, not remaining(), so a buffer with position 3 and limit 10
        // passes 10.
        return writeNative(data, data.limit());
    }

    @Override
    public native void close() throws IOException;

    private native int readNative(ByteBuffer dst) throws IOException;

    private native int writeNative(ByteBuffer data, int dataLen) throws IOException;
}
