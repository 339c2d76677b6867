// Stand-in for SNBC's printer SDK (com.snbc.sdk): how the paper is sensed.
package com.snbc.sdk.barcode.enumeration;

public enum PaperMode { WebSensing, MarkSensing, Continue }
