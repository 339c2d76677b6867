/*
 * A single query reporting, as a boolean, whether the printer can write RFID.
 */
package com.melbebex.www.jcprintersdk.printerInterface;

public interface PrinterSupportrWriteRfid {
    boolean isPrinterSupportrWriteRfid();
}
