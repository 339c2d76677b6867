// Stand-in for Datalogic's EVL decoding library: event-manager registration (event type mask).
package com.datalogic.iptech.evl.event;

public class EvlEventRegistrationParams {
    public int eventType;
}
