/*
 * Keeps one printer's reported details as mutable fields with setters and getters. refreshData
 * resets every field by copying from a freshly constructed instance. The two Number getters parse
 * the stored version text through toNumber, so unread and malformed versions both read as -1.
 */
package com.melbebex.www.jcprintersdk.bean;

/**
 * What the printer reported about itself: versions, head width, accuracy, head alignment and RFID
 * support. isSupportGetPrinterInfo is 0 when the device-info query answered, else its error code.
 * "-1" stands for a version not read yet.
 */
public class PrinterInfo {
    private String printerSoftwareVersion = "-1";
    private String printerHardwareVersion = "-1";
    private int printerHeadWidth;
    private int printingAccuracy;
    private int printHeadAlignment;
    private boolean supportRfid;
    private boolean printerSupportrWriteRfid;
    /**
     * Starts at -1 rather than 0, so a reset instance never looks like a successful query.
     */
    private int isSupportGetPrinterInfo = -1;

    /**
     * Forgets everything read from the last printer.
     */
    public void refreshData() {
        // A new instance holds only the field initialisers ("-1" versions, -1 query result, zeros
        // and false), so copying it restores those defaults.
        setData(new PrinterInfo());
    }

    /**
     * Copies all eight fields from info; a null info throws NullPointerException before any field
     * changes.
     */
    public void setData(PrinterInfo info) {
        printerSoftwareVersion = info.printerSoftwareVersion;
        printerHardwareVersion = info.printerHardwareVersion;
        printerHeadWidth = info.printerHeadWidth;
        printingAccuracy = info.printingAccuracy;
        printHeadAlignment = info.printHeadAlignment;
        supportRfid = info.supportRfid;
        printerSupportrWriteRfid = info.printerSupportrWriteRfid;
        isSupportGetPrinterInfo = info.isSupportGetPrinterInfo;
    }

    /**
     * Parses the version as a decimal, e.g. "3.05" gives 3.05; text that is not a number and null
     * both give -1, matching the "-1" default.
     */
    private static double toNumber(String version) {
        try {
            return Double.parseDouble(version);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    public String getPrinterSoftwareVersion() {
        return printerSoftwareVersion;
    }

    public void setPrinterSoftwareVersion(String printerSoftwareVersion) {
        this.printerSoftwareVersion = printerSoftwareVersion;
    }

    /**
     * Returns -1 until a parseable version has been set.
     */
    public double getPrinterSoftwareVersionNumber() {
        return toNumber(printerSoftwareVersion);
    }

    public String getPrinterHardwareVersion() {
        return printerHardwareVersion;
    }

    public void setPrinterHardwareVersion(String printerHardwareVersion) {
        this.printerHardwareVersion = printerHardwareVersion;
    }

    public double getPrinterHardwareVersionNumber() {
        return toNumber(printerHardwareVersion);
    }

    public void setPrinterHeadWidth(int printerHeadWidth) {
        this.printerHeadWidth = printerHeadWidth;
    }

    public void setPrintingAccuracy(int printingAccuracy) {
        this.printingAccuracy = printingAccuracy;
    }

    public void setPrintHeadAlignment(int printHeadAlignment) {
        this.printHeadAlignment = printHeadAlignment;
    }

    public boolean isSupportRfid() {
        return supportRfid;
    }

    public void setSupportRfid(boolean supportRfid) {
        this.supportRfid = supportRfid;
    }

    public void setPrinterSupportrWriteRfid(boolean printerSupportrWriteRfid) {
        this.printerSupportrWriteRfid = printerSupportrWriteRfid;
    }

    public int getIsSupportGetPrinterInfo() {
        return isSupportGetPrinterInfo;
    }

    public void setIsSupportGetPrinterInfo(int isSupportGetPrinterInfo) {
        this.isSupportGetPrinterInfo = isSupportGetPrinterInfo;
    }
}
