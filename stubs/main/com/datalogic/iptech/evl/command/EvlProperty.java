// Stand-in for Datalogic's EVL decoding library: a property read through the command manager.
package com.datalogic.iptech.evl.command;

public class EvlProperty {
    public final int id;
    public String value = "";

    public EvlProperty(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return value;
    }
}
