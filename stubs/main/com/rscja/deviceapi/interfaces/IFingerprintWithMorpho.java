// Stand-in for Chainway's device API: what a Morpho fingerprint driver offers.
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.FingerprintWithMorpho;

public interface IFingerprintWithMorpho {
    boolean init();

    boolean free();

    boolean morphoEraseAllBase();

    String getMorphoDescriptor();

    String getMorphoPIDSN();

    int getMorphoSecurityLevel();

    boolean setMorphoSecurityLevel(int level);

    boolean setMorphoLoadKs(byte[] ks);

    boolean setTimeOut(int seconds);

    void setPtEnrollCallBack(FingerprintWithMorpho.EnrollCallBack callBack);

    void setPtCaptureCallBack(FingerprintWithMorpho.PtCaptureCallBack callBack);

    void setIdentificationCallBack(FingerprintWithMorpho.IdentificationCallBack callBack);

    void setTemplateVerifyCallBack(FingerprintWithMorpho.TemplateVerifyCallBack callBack);

    void startEnroll(int index, String id);

    void startEnroll(int index, String id, String dir, String imgName);

    void startIdentification();

    void startPtCapture(boolean feature);

    void startPtCapturePKComp(boolean feature);

    void startTemplateVerify(byte[] template, int isTemplate);

    boolean stopEnroll();

    boolean stopPtCapture();

    boolean stopIdentification();
}
