// Stand-in for SNBC's printer SDK (com.snbc.sdk): printer command languages.
package com.snbc.sdk.barcode.enumeration;

public enum InstructionType { BPLZ, BPLE, BPLT }
