/*
 * Drives a USB device through the Android host API. Calls must run in order: open stores the
 * UsbManager, openDevice picks a device and connect claims it. connect finds bulk endpoints on
 * interface 0, claims it and starts a daemon thread. That thread passes each received chunk to the
 * inherited dataCallback. write sends bulk OUT transfers. disconnect stops reading, releases the
 * device and reports the new status. The connection field is shared by the reader, write and
 * disconnect.
 */
package usb.reader;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.rscja.deviceapi.interfaces.ConnectionStatus;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * A USB link through the Android USB host API: the first interface's bulk OUT endpoint for
 * writes, and a reader thread queueing requests on its bulk IN endpoint, handing each chunk to
 * the data callback.
 */
public class HostUsbTransport extends UsbTransport {
    private UsbManager usbManager;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint out;
    private Thread readerThread;

    @Override
    public void open(Context ctx) {
        usbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        tag = "HostUsb";
    }

    /** The first attached device this app may use, or null. */
    @Override
    public UsbDevice openDevice() {
        // Without open() there is no manager, so no device is offered.
        if (usbManager == null) {
            return null;
        }
        // Devices without granted permission are skipped, not requested.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (usbManager.hasPermission(device)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public UsbDeviceConnection getConnection() {
        return connection;
    }

    /** 0 when connected, -1 otherwise. */
    @Override
    public synchronized int connect(UsbDevice device) {
        if (device == null || device.getInterfaceCount() == 0) {
            return -1;
        }
        UsbInterface intf = device.getInterface(0);
        UsbEndpoint in = null;
        UsbEndpoint outEp = null;
        // If there are several bulk endpoints, the last IN and the last OUT found win. Every bulk
        // endpoint that is not IN counts as OUT.
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) in = ep;
                else outEp = ep;
            }
        }
        // The device is opened only when both bulk directions exist.
        UsbDeviceConnection conn = in == null || outEp == null ? null : usbManager.openDevice(device);
        // Passing true for force lets the claim detach a kernel driver from the interface. A
        // failed claim closes the connection it just opened.
        if (conn == null || !conn.claimInterface(intf, true)) {
            if (conn != null) conn.close();
            return -1;
        }
        // One request is reused for every read in the loop.
        final UsbRequest request = new UsbRequest();
        if (!request.initialize(conn, in)) {
            conn.close();
            return -1;
        }
        // Fields are set only after every set-up step has succeeded.
        connection = conn;
        usbInterface = intf;
        out = outEp;
        // The buffer holds at least 64 bytes; an endpoint reporting a 512-byte max packet gets
        // 512.
        final int size = Math.max(64, in.getMaxPacketSize());
        readerThread = new Thread("UsbRead") {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(size);
                while (!isInterrupted()) {
                    buffer.clear();
                    UsbDeviceConnection current = connection;
                    // The loop ends when queueing fails, when disconnect has set connection to
                    // null, or when requestWait returns some other request.
                    if (!request.queue(buffer) || current == null || current.requestWait() != request) {
                        break;
                    }
                    if (buffer.position() > 0 && dataCallback != null) {
                        // Only the bytes received, up to position(), are copied. The copy is a new
                        // array, so the callback can keep it while the buffer is reused.
                        dataCallback.onData(Arrays.copyOf(buffer.array(), buffer.position()));
                    }
                }
                // The reader thread closes its own request once the loop ends.
                request.close();
            }
        };
        // As a daemon, the reader does not keep the process alive.
        readerThread.setDaemon(true);
        readerThread.start();
        setStatus(ConnectionStatus.CONNECTED, device);
        return 0;
    }

    public synchronized void disconnect() {
        // Calling this twice, or before connect, does nothing and reports no status.
        if (connection == null) {
            return;
        }
        // The reader checks the interrupt flag and the connection field on each pass; both change
        // here.
        readerThread.interrupt();
        connection.releaseInterface(usbInterface);
        connection.close();
        connection = null;
        setStatus(ConnectionStatus.DISCONNECTED, null);
    }

    /**
     * The status is stored before the callback runs, so the callback already sees the new value.
     */
    private void setStatus(ConnectionStatus newStatus, Object device) {
        status = newStatus;
        if (statusCallback != null) {
            statusCallback.getStatus(newStatus, device);
        }
    }

    /** Bytes written, or -1. */
    @Override
    public int write(byte[] data) {
        // Reading connection once keeps a concurrent disconnect from nulling it between the check
        // and the transfer. The transfer waits up to 1000 ms.
        UsbDeviceConnection conn = connection;
        return conn == null ? -1 : conn.bulkTransfer(out, data, data.length, 1000);
    }
}
