// Stand-in for Zicox's Bluetooth printer (zpSDK.zpSDK.zpBluetoothPrinter): it opens a printer the
// Bluetooth adapter knows (state 3 = open, 0 = closed), keeps the darkness it is set to, and keeps
// each bitmap it is asked to print in printed (size and label type).
package zpSDK.zpSDK;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class zpBluetoothPrinter implements PrinterInterface {

    public static final int STATE_OPEN = 3;

    public final List<int[]> printed = Collections.synchronizedList(new ArrayList<>());
    private int state;
    private int blackness;
    private String address;

    public zpBluetoothPrinter(Context context) {
    }

    public boolean openPrinterSync(String btAddress) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(btAddress)) {
            return false;
        }
        address = btAddress;
        state = STATE_OPEN;
        return true;
    }

    public int getPrintersState() {
        return state;
    }

    public void close() {
        state = 0;
        address = null;
    }

    @Override
    public boolean settingblackness(int blackness) {
        this.blackness = blackness;
        return state == STATE_OPEN;
    }

    /** Each print is kept as {width, height, labelType, blackness}. */
    public boolean drawBitmap(Bitmap bitmap, int x, int y, int width, int height, int rotate, int labelType) {
        if (state != STATE_OPEN) {
            return false;
        }
        printed.add(new int[]{width, height, labelType, blackness});
        return true;
    }
}
