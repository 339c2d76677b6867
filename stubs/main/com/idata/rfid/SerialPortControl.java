// Stand-in for iData's IO control driver: each value written to an IO control node (e.g. a
// power pin command) is kept per path, in order.
package com.idata.rfid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SerialPortControl {
    public static final Map<String, List<Byte>> WRITTEN = new TreeMap<>();

    public static synchronized boolean controlIO(String path, byte value) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        WRITTEN.computeIfAbsent(path, k -> new ArrayList<>()).add(value);
        return true;
    }
}
