// Stand-in for Chainway's device API: what a FIPS fingerprint driver offers.
package com.rscja.deviceapi.interfaces;

import android.content.Context;

import com.rscja.deviceapi.FingerprintWithFIPS;

public interface IFingerprintWithFIPS {
    boolean init(Context context);

    boolean init();

    boolean free();

    int ptCapture();

    int enroll();

    int verifyALL();

    int grab();

    int responseCancel();

    byte[] responseContinue();

    int deleteAllFingers();

    int Verify(char[] data, int len);

    byte[] ptConvertTemplateEx(FingerprintWithFIPS.DataFormat format, byte[] data, int len);

    int storeFinger(byte[] data);

    int getFingersCount();

    FingerprintWithFIPS.FingerprintInfo getPTInfo();

    boolean setID(String id);

    String getID();

    void startGRAB();

    void startEnroll();

    void startPtCapture();

    void startIdentification();

    void startTemplateVerify(char[] data);

    void setGrabCallBack(FingerprintWithFIPS.GRABCallBack callBack);

    void setEnrollCallBack(FingerprintWithFIPS.EnrollCallBack callBack);

    void setPtCaptureCallBack(FingerprintWithFIPS.PtCaptureCallBack callBack);

    void setIdentificationCallBack(FingerprintWithFIPS.IdentificationCallBack callBack);

    void setTemplateVerifyCallBack(FingerprintWithFIPS.TemplateVerifyCallBack callBack);

    void stopGRAB();

    void stopEnroll();

    void stopPtCapture();

    void stopIdentification();

    void stopTemplateVerify();

    boolean generateImg(byte[] data, String filePath);
}
