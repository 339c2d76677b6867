// Stand-in wiring for discovery on Robolectric's Bluetooth adapter: as on a phone, a discovery
// reports its start, finds every label printer in range (Printers) and finishes after
// DISCOVERY_MS or when cancelled. Registered in robolectric.properties.
package com.ixlebex.fixed_assets.printer;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowPrinterAdapter extends ShadowBluetoothAdapter {

    /** How long a discovery runs unless cancelled (about a phone's inquiry time). */
    public static final long DISCOVERY_MS = 12000;

    private int runs;

    @Implementation
    @Override
    protected boolean startDiscovery() {
        if (!isEnabled()) {
            return false;
        }
        super.startDiscovery();
        int run = ++runs;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        Printers.announceAll();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (run == runs) {
                cancelDiscovery();
            }
        }, DISCOVERY_MS);
        return true;
    }

    @Implementation
    @Override
    protected boolean cancelDiscovery() {
        boolean running = isDiscovering();
        super.cancelDiscovery();
        if (running) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        return true;
    }
}
