// Stand-in for Datalogic's EVL decoding library: engine commands. PhaseOn (illumination on,
// decoding) reads the code in front of the window (standin.ScanTarget); a read code goes to the
// result queue and the observer is told. Nothing to read: no result (the caller times out).
package com.datalogic.iptech.evl.command;

import com.datalogic.iptech.evl.EvlManager;
import com.datalogic.iptech.evl.result.EvlResult;
import com.datalogic.iptech.evl.utils.EVLException;

import java.nio.charset.StandardCharsets;

import standin.ScanTarget;

public class EvlCommandManager {
    private final EvlManager manager;

    public EvlCommandManager(EvlManager manager) {
        this.manager = manager;
    }

    public void GetProperty(EvlProperty property) throws EVLException {
        property.value = property.id == 152 ? "EVL stand-in 1.0" : "";
    }

    public int PhaseOn() throws EVLException {
        String code = ScanTarget.take();
        if (code != null) {
            EvlResult result = new EvlResult();
            result.stringValue = code.getBytes(StandardCharsets.UTF_8);
            result.stringLength = result.stringValue.length;
            manager.deliver(result);
        }
        return 1;
    }

    public int PhaseOff() throws EVLException {
        return 1;
    }
}
