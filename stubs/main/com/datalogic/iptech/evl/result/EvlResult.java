// Stand-in for Datalogic's EVL decoding library: one decoded code.
package com.datalogic.iptech.evl.result;

public class EvlResult {
    public byte[] stringValue;
    public int stringLength;
    public int symbology;
}
