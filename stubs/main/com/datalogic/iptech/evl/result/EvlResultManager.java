// Stand-in for Datalogic's EVL decoding library: queue of decoded codes (GetResult: next or null).
package com.datalogic.iptech.evl.result;

import com.datalogic.iptech.evl.utils.EVLException;

import java.util.concurrent.ConcurrentLinkedQueue;

public class EvlResultManager {
    private final int id;
    private final ConcurrentLinkedQueue<EvlResult> results = new ConcurrentLinkedQueue<>();

    public EvlResultManager(int id) {
        this.id = id;
    }

    public int GetID() {
        return id;
    }

    public EvlResult GetResult() throws EVLException {
        return results.poll();
    }

    public void add(EvlResult result) {
        results.add(result);
    }
}
