// Stand-in for Chainway's UHF device API: the UHF reader both the built-in (UART) and the
// Bluetooth readers are. Tags in its field are FIELD (EPC and RSSI), shared by both readers and set
// by tests and the launcher. An inventory run reads the field in rounds, one every ROUND_MS, and
// each round reports every tag then in the field, as a reader in continuous inventory does; location
// reports the asked tag's signal (100 + RSSI dBm, 0 when it is out of the field) every 100 ms.
package com.rscja.deviceapi;

import android.content.Context;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RFIDWithUHFBase implements IUHF {
    /** The tags in the reader's field. */
    public static final List<UHFTAGInfo> FIELD = new CopyOnWriteArrayList<>();
    /** How often an inventory run reads the field again. */
    public static final long ROUND_MS = 300;

    protected volatile boolean initialized;
    private volatile boolean inventory;
    private volatile Thread location;
    private final Deque<UHFTAGInfo> round = new ArrayDeque<>();
    private long nextRound;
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
        round.clear();
        nextRound = 0;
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

    /** The next tag of the current round (a new round starts ROUND_MS after the last), or null after waiting 50 ms. */
    @Override
    public UHFTAGInfo readTagFromBuffer() {
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (inventory && round.isEmpty() && now >= nextRound) {
                nextRound = now + ROUND_MS;
                for (UHFTAGInfo tag : FIELD) {
                    if (tag.getEpc().toUpperCase().startsWith(epcFilter)) {
                        round.add(new UHFTAGInfo(tag.getEpc(), tag.getRssi()));
                    }
                }
            }
            if (inventory && !round.isEmpty()) {
                return round.poll();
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
