// Stand-in for a UHF reader on USB (no hardware here), on Robolectric's USB shadows: plugIn lists
// it with the UsbManager (one interface, bulk IN 0x81 / OUT 0x02); once attached to the app's
// connection it answers frames (A5 5A len cmd data xor 0D 0A): 0x82 starts inventory (reply
// 0x82 [1], then one 0x83 frame a tag in its field every 20 ms: PC, EPC, RSSI 0.1 dBm, antenna),
// 0x8C stops it (reply 0x8C [1]); pressKey sends the trigger key report (E6 kk). Each frame goes
// in its own zero-filled 64-byte packet.
package standin.usb;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.os.Parcelable;

import org.robolectric.shadows.ShadowUsbDeviceConnection;
import standin.uhf.A4Board;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

public class UsbUhfReaderBoard extends Thread {
    /** Tags in the field: EPC (hex) and RSSI in 0.1 dBm. */
    public final List<Object[]> field = new CopyOnWriteArrayList<>();
    private final ConcurrentLinkedQueue<byte[]> toSend = new ConcurrentLinkedQueue<>();
    private ShadowUsbDeviceConnection usb;
    private volatile boolean inventory;

    public UsbDevice plugIn(Context context) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface intf = new UsbInterface(0, 0, "uhf", 0xFF, 0, 0);
        intf.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration config = new UsbConfiguration(1, "uhf", 0, 50);
        config.setInterfaces(new Parcelable[]{intf});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1A86, 0x7523, 0, 0, 0,
                "stand-in", "UHF reader", "1.0", new UsbConfiguration[]{config}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "0001";
            }
        });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    public void attach(UsbDeviceConnection connection) {
        usb = shadowOf(connection);
        setDaemon(true);
        start();
    }

    public void pressKey(int code) {
        toSend.add(A4Board.frame(0xE6, (byte) code));
    }

    private byte[] tagFrame(Object[] tag) {
        String epc = (String) tag[0];
        int rssi = (Integer) tag[1];
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        int words = epc.length() / 4;
        d.write(words << 3);
        d.write(0);
        for (int i = 0; i < epc.length(); i += 2) d.write(Integer.parseInt(epc.substring(i, i + 2), 16));
        d.write(rssi >> 8);
        d.write(rssi);
        d.write(1);
        return A4Board.frame(0x83, d.toByteArray());
    }

    private void send(byte[] frame) {
        usb.writeIncomingData(java.util.Arrays.copyOf(frame, (frame.length + 63) / 64 * 64));
    }

    @Override
    public void run() {
        try {
            InputStream commands = usb.getOutgoingDataStream();
            while (true) {
                if (commands.available() >= 8) {
                    byte[] head = new byte[4];
                    commands.read(head);
                    int len = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
                    byte[] rest = new byte[len - 4];
                    commands.read(rest);
                    int cmd = rest[0] & 0xFF;
                    inventory = cmd == 0x82 || (inventory && cmd != 0x8C);
                    toSend.add(A4Board.frame(cmd, (byte) 1));
                }
                for (byte[] f; (f = toSend.poll()) != null; ) send(f);
                if (inventory) {
                    for (Object[] tag : field) send(tagFrame(tag));
                }
                Thread.sleep(20);
            }
        } catch (Exception ignored) {
            // unplugged
        }
    }
}
