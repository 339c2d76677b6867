// Stand-in for SNBC's printer SDK (com.snbc.sdk): printer queries.
package com.snbc.sdk.barcode.IBarInstruction;

import com.snbc.sdk.barcode.enumeration.PrintMethod;

public interface ILabelQuery {
    PrintMethod getPrintMethod() throws Exception;
}
