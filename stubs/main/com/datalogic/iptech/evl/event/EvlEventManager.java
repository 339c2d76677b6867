// Stand-in for Datalogic's EVL decoding library: queue of engine events (GetEvent: next or 0).
package com.datalogic.iptech.evl.event;

import com.datalogic.iptech.evl.utils.EVLException;

import java.util.concurrent.ConcurrentLinkedQueue;

public class EvlEventManager {
    private final int id;
    private final ConcurrentLinkedQueue<Integer> events = new ConcurrentLinkedQueue<>();

    public EvlEventManager(int id) {
        this.id = id;
    }

    public int GetID() {
        return id;
    }

    public int GetEvent() throws EVLException {
        Integer event = events.poll();
        return event == null ? 0 : event;
    }

    public void add(int event) {
        events.add(event);
    }
}
