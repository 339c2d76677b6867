// Stand-in for the RealID UHF module library (JNI): a module on a serial port with tags in its
// field (FIELD: EPC, TID, temperature in 0.1 degrees). a() reads the next tag as the library
// formats it: EPC bit length / 2 (2 hex), "00", EPC, TID, temperature (4 hex, signed), "00";
// "-1000" when the port is not open or no tag answers.
package realid.rfidlib;

import java.util.ArrayList;
import java.util.List;

public class RealIDRfid {
    public static final List<String[]> FIELD = new ArrayList<>();
    private String port;
    private int next;

    public static void addTag(String epc, String tid, int tenthsOfDegree) {
        synchronized (FIELD) {
            FIELD.add(new String[]{epc, tid, String.format("%04X", tenthsOfDegree & 0xFFFF)});
        }
    }

    public String a() {
        synchronized (FIELD) {
            if (port == null || FIELD.isEmpty()) {
                return "-1000";
            }
            String[] t = FIELD.get(next++ % FIELD.size());
            return String.format("%02X", t[0].length() * 2) + "00" + t[0] + t[1] + t[2] + "00";
        }
    }

    /** 0 once the module is ready (port open). */
    public int b() {
        return port == null ? -1 : 0;
    }

    /** 1020 for a result code of 0 (success), else the code. */
    public int c(int result) {
        return result == 0 ? 1020 : result;
    }

    public int d(String path) {
        if (path == null || path.isEmpty()) {
            return -1;
        }
        port = path;
        return 0;
    }

    public int e() {
        return port == null ? -1000 : 0;
    }

    public void f() {
        port = null;
    }
}
