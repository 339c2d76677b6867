// Stand-in for SNBC's printer SDK (com.snbc.sdk): job control.
package com.snbc.sdk.barcode.IBarInstruction;

public interface ILabelControl {
    void startCountAutoReturn() throws Exception;

    void print(int copies, int pages) throws Exception;

    void cancelPrint() throws Exception;
}
