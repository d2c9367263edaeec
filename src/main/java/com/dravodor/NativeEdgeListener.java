/*
 * An edge listener whose accept and close run in native code, where accept returns a
 * NativeEdgeConnection; the constructor only passes the listener details on to AbstractEdge.
 */
package com.dravodor;

import java.io.IOException;
import java.util.Map;

public class NativeEdgeListener extends AbstractEdge implements Listener.Edge {
    private long native_address;

    public NativeEdgeListener(
            String forwardsTo,
            String id,
            String metadata,
            Map<String, String> labels) {
        super(forwardsTo, id, metadata, labels);
    }

    @Override
    public native NativeEdgeConnection accept() throws IOException;

    @Override
    public native void close() throws IOException;
}
