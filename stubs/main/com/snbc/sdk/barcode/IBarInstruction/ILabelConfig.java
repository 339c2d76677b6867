// Stand-in for SNBC's printer SDK (com.snbc.sdk): printer settings.
package com.snbc.sdk.barcode.IBarInstruction;

import com.snbc.sdk.barcode.enumeration.PaperMode;
import com.snbc.sdk.barcode.enumeration.PrinterDirection;

import java.io.IOException;

public interface ILabelConfig {
    void setPrintDirection(PrinterDirection direction) throws Exception;

    void setPrintDensity(int density) throws IOException, InterruptedException;

    void setPaperMode(PaperMode mode) throws Exception;
}
