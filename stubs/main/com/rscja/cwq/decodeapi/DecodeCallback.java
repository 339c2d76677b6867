// Stand-in for Chainway's soft-decoder API (cwq decodeapi): the result callback.
package com.rscja.cwq.decodeapi;

import com.rscja.deviceapi.entity.BarcodeEntity;

public interface DecodeCallback {
    void onDecodeComplete(BarcodeEntity entity);
}
