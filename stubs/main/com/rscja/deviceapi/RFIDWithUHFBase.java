// Stand-in for Chainway's UHF device API: the UHF reader both the built-in (UART) and the
// Bluetooth readers are. Tags in its field are FIELD (EPC and RSSI), shared by both readers and set
// by tests and the launcher. An inventory reports each tag of the field once per run; location
// reports the asked tag's signal (100 + RSSI dBm, 0 when it is out of the field) every 100 ms.
package com.rscja.deviceapi;

import android.content.Context;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RFIDWithUHFBase implements IUHF {
    /** The tags in the reader's field. */
    public static final List<UHFTAGInfo> FIELD = new CopyOnWriteArrayList<>();

    protected volatile boolean initialized;
    private volatile boolean inventory;
    private volatile Thread location;
    private final Set<String> reported = new HashSet<>();
    private int power = 30;
    private volatile String epcFilter = "";

    /** Whether the reader answers commands: initialized, and for a Bluetooth reader connected. */
    protected abstract boolean ready();

    @Override
    public boolean init(Context context) {
        initialized = context != null;
        return initialized;
    }

    @Override
    public synchronized boolean startInventoryTag() {
        if (!ready() || isWorking()) {
            return false;
        }
        reported.clear();
        inventory = true;
        return true;
    }

    @Override
    public boolean stopInventory() {
        inventory = false;
        return ready();
    }

    @Override
    public boolean isWorking() {
        return inventory || location != null;
    }

    /** The next tag of this run not reported yet, or null after waiting a round (50 ms). */
    @Override
    public UHFTAGInfo readTagFromBuffer() {
        synchronized (this) {
            for (UHFTAGInfo tag : FIELD) {
                if (inventory && tag.getEpc().toUpperCase().startsWith(epcFilter) && reported.add(tag.getEpc())) {
                    return new UHFTAGInfo(tag.getEpc(), tag.getRssi());
                }
            }
        }
        sleep(50);
        return null;
    }

    /** The strongest tag in the field, or null when the field is empty. */
    @Override
    public UHFTAGInfo inventorySingleTag() {
        UHFTAGInfo tag = strongest();
        return tag == null ? null : new UHFTAGInfo(tag.getEpc(), tag.getRssi());
    }

    @Override
    public synchronized boolean startLocation(Context context, String label, int bank, int ptr,
            IUHFLocationCallback callback) {
        if (!ready() || isWorking() || label == null) {
            return false;
        }
        Thread thread = new Thread(() -> {
            while (location == Thread.currentThread()) {
                int value = 0;
                for (UHFTAGInfo tag : FIELD) {
                    if (label.equalsIgnoreCase(tag.getEpc())) {
                        value = Math.max(0, Math.min(100, 100 + Math.round(Float.parseFloat(tag.getRssi()))));
                    }
                }
                callback.getLocationValue(value);
                sleep(100);
            }
        }, "uhf-location");
        location = thread;
        thread.start();
        return true;
    }

    /** Only EPC-bank filters from the EPC's first bit (0x20) are kept: tags whose EPC starts with data. */
    @Override
    public boolean setFilter(int bank, int ptr, int cnt, String data) {
        if (!ready() || bank != 1 || ptr != 0x20) {
            return false;
        }
        epcFilter = cnt == 0 ? "" : data.substring(0, cnt / 4).toUpperCase();
        return true;
    }

    @Override
    public boolean stopLocation() {
        boolean wasLocating = location != null;
        location = null;
        return wasLocating;
    }

    @Override
    public int getPower() {
        return ready() ? power : -1;
    }

    /** Power in dBm, 1 to 30. */
    @Override
    public boolean setPower(int power) {
        if (!ready() || power < 1 || power > 30) {
            return false;
        }
        this.power = power;
        return true;
    }

    /** Writes data (hex, whole 16-bit words) as the EPC of the strongest tag in the field. */
    @Override
    public boolean writeDataToEpc(String accessPwd, String data) {
        UHFTAGInfo tag = strongest();
        if (!ready() || isWorking() || tag == null || accessPwd == null || !accessPwd.matches("[0-9A-Fa-f]{8}")
                || data == null || !data.matches("([0-9A-Fa-f]{4})+")) {
            return false;
        }
        tag.setEpc(data.toUpperCase());
        return true;
    }

    private UHFTAGInfo strongest() {
        if (!ready()) {
            return null;
        }
        UHFTAGInfo best = null;
        for (UHFTAGInfo tag : FIELD) {
            if (best == null || Float.parseFloat(tag.getRssi()) > Float.parseFloat(best.getRssi())) {
                best = tag;
            }
        }
        return best;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
