/*
 * An edge forwarder whose join and close run in native code, while the constructor passes the
 * forwarding target, id, metadata and labels to AbstractEdge.
 */
package com.dravodor;

import java.io.IOException;
import java.util.Map;

public class NativeEdgeForwarder extends AbstractEdge implements Forwarder.Edge {
    private long native_address;

    public NativeEdgeForwarder(
            String forwardsTo,
            String id,
            String metadata,
            Map<String, String> labels) {
        super(forwardsTo, id, metadata, labels);
    }

    @Override
    public native void join() throws IOException;

    @Override
    public native void close() throws IOException;
}
