package com.ixlebex.fixed_assets.shell;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import com.rscja.deviceapi.RFIDWithUHFBLE;
import com.rscja.deviceapi.RFIDWithUHFBase;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;

/**
 * The launcher's `rfid` commands on the UHF reader stand-ins (com.rscja.deviceapi):
 * `rfid tag EPC [RSSI] …` puts tags in the field (RSSI in dBm, default -50), `rfid clear` empties
 * it, `rfid key` presses the Bluetooth reader's trigger, `rfid ble NAME MAC` puts a Bluetooth
 * reader in range, and `rfid device MANUFACTURER [MODEL]` sets what DeviceChecker reads (CHAINWAY,
 * AUTOID, SEUIC or model T1/J23S: the built-in UART reader; anything else: a Bluetooth reader).
 */
final class RfidCommands implements Host.DeviceCommand {
    @Override
    public void run(Host host, String args) {
        String[] words = args.trim().split("\\s+");
        switch (words[0]) {
            case "tag":
                for (int i = 1; i < words.length; i++) {
                    boolean rssi = i + 1 < words.length && words[i + 1].startsWith("-");
                    RFIDWithUHFBase.FIELD.add(new UHFTAGInfo(words[i].toUpperCase(), rssi ? words[++i] : "-50"));
                }
                host.print("rfid field " + RFIDWithUHFBase.FIELD.size() + " tags");
                break;
            case "clear":
                RFIDWithUHFBase.FIELD.clear();
                host.print("rfid field 0 tags");
                break;
            case "key":
                host.print(RFIDWithUHFBLE.getInstance().pressTrigger() ? "rfid key pressed" : "rfid no reader connected");
                break;
            case "ble":
                BluetoothDevice device = ShadowBluetoothDevice.newInstance(words[2]);
                shadowOf(device).setName(words[1]);
                RFIDWithUHFBLE.IN_RANGE.add(device);
                // a phone that finds the reader has Bluetooth LE; Robolectric declares no features
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                        .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
                host.print("rfid ble " + words[1] + " in range");
                break;
            case "device":
                ShadowBuild.setManufacturer(words[1]);
                ShadowBuild.setModel(words.length > 2 ? words[2] : "");
                host.print("rfid device " + words[1]);
                break;
            default:
                host.print("usage: rfid tag EPC [RSSI] … | clear | key | ble NAME MAC | device MANUFACTURER [MODEL]");
        }
    }
}
