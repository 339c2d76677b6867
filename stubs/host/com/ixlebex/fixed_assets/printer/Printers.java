// The label printers in range of the phone (stand-ins): `printer add NAME MAC` puts one in range,
// bonded and announced as found on the Bluetooth adapter; `printer pages` lists what each printed.
package com.ixlebex.fixed_assets.printer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;

public final class Printers {

    private static final Map<String, LabelPrinter> PRINTERS = new LinkedHashMap<>();

    private Printers() {
    }

    static synchronized LabelPrinter at(String mac) {
        return PRINTERS.get(mac);
    }

    /** Puts a printer in range and returns it; a printer already at that address is replaced. */
    public static synchronized LabelPrinter addPrinter(String name, String mac) {
        LabelPrinter printer = new LabelPrinter(name, mac);
        PRINTERS.put(mac, printer);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        return printer;
    }

    /** One line per page printed: printer, page number, size in dots, copies, EPC written. */
    public static synchronized List<String> pages() {
        List<String> lines = new ArrayList<>();
        for (LabelPrinter printer : PRINTERS.values()) {
            List<LabelPrinter.Page> pages = printer.pages();
            lines.add(printer.name + " " + pages.size() + " pages");
            for (int i = 0; i < pages.size(); i++) {
                lines.add("  " + (i + 1) + ": " + pages.get(i));
            }
        }
        return lines;
    }

    /** The launcher's `printer` command: "add NAME MAC" or "pages". */
    public static List<String> command(String args) {
        String[] words = args.trim().split("\\s+");
        if (words.length == 3 && words[0].equals("add")) {
            addPrinter(words[1], words[2]);
            return List.of("printer " + words[1] + " in range");
        }
        if (words.length == 1 && words[0].equals("pages")) {
            return pages();
        }
        return List.of("usage: printer add NAME MAC | printer pages");
    }
}
