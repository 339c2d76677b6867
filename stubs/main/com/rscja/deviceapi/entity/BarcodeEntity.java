// Stand-in for Chainway's barcode result record (device API): one scan result.
package com.rscja.deviceapi.entity;

public class BarcodeEntity {
    private int resultCode;
    private int decodeTime;
    private int errCode;
    private int barcodeSymbology = -1;
    private String barcodeData;
    private byte[] barcodeBytesData;
    private String barcodeName;
    private String aimId;

    public BarcodeEntity() {
    }

    public BarcodeEntity(int resultCode, int decodeTime) {
        this.resultCode = resultCode;
        this.decodeTime = decodeTime;
    }

    public int getResultCode() { return resultCode; }
    public void setResultCode(int resultCode) { this.resultCode = resultCode; }
    public int getDecodeTime() { return decodeTime; }
    public void setDecodeTime(int decodeTime) { this.decodeTime = decodeTime; }
    public int getErrCode() { return errCode; }
    public void setErrCode(int errCode) { this.errCode = errCode; }
    public int getBarcodeSymbology() { return barcodeSymbology; }
    public void setBarcodeSymbology(int barcodeSymbology) { this.barcodeSymbology = barcodeSymbology; }
    public String getBarcodeData() { return barcodeData; }
    public void setBarcodeData(String barcodeData) { this.barcodeData = barcodeData; }
    public byte[] getBarcodeBytesData() { return barcodeBytesData; }
    public void setBarcodeBytesData(byte[] barcodeBytesData) { this.barcodeBytesData = barcodeBytesData; }
    public String getBarcodeName() { return barcodeName; }
    public void setBarcodeName(String barcodeName) { this.barcodeName = barcodeName; }
    public String getAimId() { return aimId; }
    public void setAimId(String aimId) { this.aimId = aimId; }
}
