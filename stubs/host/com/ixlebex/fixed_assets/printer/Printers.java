// The label printers in range of the phone (stand-ins): each is bonded or not, found by every
// discovery while it is in range (ShadowPrinterAdapter), paired by the first connect when it is
// not bonded (ShadowPrinterDevice), and can go away, open its cover or report a fault on its own.
// The list belongs to one run of the app: a new Application starts with no printer in range.
package com.ixlebex.fixed_assets.printer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.blankj.utilcode.util.Utils;
import com.syrovia.lpapi.LPAPI;

import org.robolectric.RuntimeEnvironment;

public final class Printers {

    private static final Map<String, LabelPrinter> PRINTERS = new LinkedHashMap<>();
    private static Application owner;
    private static LabelPrinter last;

    private Printers() {
    }

    /** The printers of this run of the app (those of an earlier run are out of range). */
    private static Map<String, LabelPrinter> printers() {
        if (owner != RuntimeEnvironment.getApplication()) {
            owner = RuntimeEnvironment.getApplication();
            PRINTERS.clear();
            last = null;
        }
        return PRINTERS;
    }

    public static synchronized LabelPrinter at(String mac) {
        return printers().get(mac);
    }

    /** The printer at mac, or the one added last when mac is null. */
    public static synchronized LabelPrinter find(String mac) {
        return mac == null ? (last == null ? null : at(last.mac)) : at(mac);
    }

    /**
     * Puts a printer in range and returns it; a printer already at that address is replaced (what
     * the DeTong SDK printed there too). Bluetooth is switched on if it was off, and a discovery
     * running finds the printer at once.
     */
    public static synchronized LabelPrinter addPrinter(String name, String mac, boolean bonded) {
        // A device creates the manifest's providers at process start, blankj's UtilsFileProvider
        // among them (it initialises Utils, which the print callbacks' LogUtils need off the main
        // thread); Robolectric does not, so this does what its onCreate does.
        Utils.init(RuntimeEnvironment.getApplication());
        LabelPrinter printer = new LabelPrinter(name, mac);
        printers().put(mac, printer);
        last = printer;
        LPAPI.PRINTED.removeIf(job -> job.address.equals(mac));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        setBonded(device, bonded);
        if (!adapter.isEnabled()) {
            shadowOf(adapter).setEnabled(true);
            send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        }
        if (adapter.isDiscovering()) {
            send(found(device));
        }
        return printer;
    }

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private static Intent found(BluetoothDevice device) {
        return new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }

    /** What a discovery finds: every printer in range. */
    static synchronized void announceAll() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (LabelPrinter printer : printers().values()) {
            if (!printer.gone) {
                send(found(adapter.getRemoteDevice(printer.mac)));
            }
        }
    }

    /** A connect to a printer in range that is not bonded pairs with it first, as the system does. */
    static void pairIfNeeded(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            return;
        }
        Intent bond = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDING);
        send(new Intent(bond));
        setBonded(device, true);
        send(bond);
    }

    /** The device's bond state, and its place in the adapter's bonded devices. */
    private static void setBonded(BluetoothDevice device, boolean bonded) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDevices = new HashSet<>(adapter.getBondedDevices());
        bondedDevices.remove(device);
        if (bonded) {
            bondedDevices.add(device);
        }
        shadowOf(adapter).setBondedDevices(bondedDevices);
        shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
    }

    /** The printer goes out of range or is switched off: its link drops, as the system reports. */
    public static void goAway(LabelPrinter printer) {
        printer.gone = true;
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(printer.mac)));
    }

    /**
     * One line per page printed: printer, page number, size in dots, copies, EPC written; then
     * the jobs the DeTong SDK printed at its address (label size, image size, job parameters).
     */
    public static synchronized List<String> pages() {
        List<String> lines = new ArrayList<>();
        for (LabelPrinter printer : printers().values()) {
            List<String> pages = new ArrayList<>();
            for (LabelPrinter.Page page : printer.pages()) {
                pages.add(page.toString());
            }
            synchronized (LPAPI.PRINTED) {
                for (LPAPI.PrintedJob job : LPAPI.PRINTED) {
                    if (job.address.equals(printer.mac)) {
                        pages.add(deTongJob(job));
                    }
                }
            }
            lines.add(printer.name + " " + pages.size() + " pages");
            for (int i = 0; i < pages.size(); i++) {
                lines.add("  " + (i + 1) + ": " + pages.get(i));
            }
        }
        return lines;
    }

    private static String deTongJob(LPAPI.PrintedJob job) {
        Map<String, Object> params = new TreeMap<>();
        if (job.params != null) {
            for (String key : job.params.keySet()) {
                params.put(key, job.params.get(key));
            }
        }
        return job.widthMm + "x" + job.heightMm + " mm image " + job.bitmapWidth + "x" + job.bitmapHeight + " " + params;
    }
}
