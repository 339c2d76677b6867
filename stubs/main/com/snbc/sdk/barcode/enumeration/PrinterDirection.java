// Stand-in for SNBC's printer SDK (com.snbc.sdk): print direction.
package com.snbc.sdk.barcode.enumeration;

public enum PrinterDirection { Normal, Rotation180 }
