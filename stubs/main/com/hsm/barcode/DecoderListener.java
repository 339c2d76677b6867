// Stand-in for Honeywell's decoder library: asked during a decode whether to keep going.
package com.hsm.barcode;

public interface DecoderListener {
    boolean onKeepGoingCallback();

    boolean onMultiReadCallback();
}
