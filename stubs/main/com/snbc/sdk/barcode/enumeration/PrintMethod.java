// Stand-in for SNBC's printer SDK (com.snbc.sdk): thermal print methods.
package com.snbc.sdk.barcode.enumeration;

public enum PrintMethod { DirectThermal, ThermalTransfer }
