// Stand-in for Chainway's device API: what a TLK1NC fingerprint driver offers.
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.FingerprintWithTLK1NC;

public interface IFingerprintWithTLK1NC {
    boolean init();

    boolean free();

    int fingerGETImage();

    boolean fingerStoreCharToBuffer(FingerprintWithTLK1NC.BufferEnum bufferID);

    boolean fingerStoreCharToFlashPage(int pageID);

    int fingerSearchTemplate(FingerprintWithTLK1NC.BufferEnum startCharBufferID, int index, int range);

    boolean fingerPKTemplate(int pageID, FingerprintWithTLK1NC.BufferEnum bufferID);

    int fingerGETTemplateCount();

    boolean fingerCLEARTemplate();

    void startUPImage(FingerprintWithTLK1NC.IUPImageCallback callback);

    int fingerStopGRABImage();
}
