/*
 * Wraps another UsbTransport for a UHF RFID reader: received chunks are queued as bytes, and
 * frames are pulled from that queue through a FrameReader. The puller is either a synchronous
 * sendAndReceive or a background inventory loop. While inventory is active, the loop parses each
 * frame with UhfProtocol and collects tags in a second queue that callers drain with pollTag, and
 * sendGuarded refuses commands. A connect that returns 0 also configures serial port parameters on
 * the device connection. Status changes are mirrored into the inherited status field and
 * forwarded.
 */
package usb.reader;

import app.frame.FrameCodec;
import protocol.UhfProtocol;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.SystemClock;

import util.ByteCodec;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;

import logging.Logger;

import java.util.AbstractQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UhfUsbReader extends UsbTransport {
    public UsbTransport transport = null;

    public FrameCodec.FrameReader frameParser = new FrameCodec.FrameReader();
    public String logTag = "UrxUsb";

    public final int readTimeout = 500;
    /**
     * Receive buffer bounded at 10240 bytes. It is filled on the transport's callback thread and
     * drained by either sendAndReceive or the inventory thread.
     */
    public AbstractQueue byteQueue = new LinkedBlockingQueue(10240);

    public UhfProtocol rfidReader;

    /**
     * Holds parsed tags up to 10240; when full, offer drops new tags until pollTag removes some.
     */
    public LinkedBlockingQueue tagQueue = new LinkedBlockingQueue(10240);

    public InventoryThread inventoryThread = null;

    /**
     * volatile, so the inventory thread sees the write made by stopInventory on its next loop
     * check.
     */
    public volatile boolean inventoryActive = false;

    public UhfUsbReader(UsbTransport transport) {
        this.rfidReader = UhfProtocol.getInstance();
        this.transport = transport;

        this.transport.setDataCallback(new DataForwarder());
        this.transport.setStatusCallback(new StatusForwarder());
    }

    public class InventoryThread extends Thread {
        @Override
        public void run() {

            // Each pass waits at most 10 ms for a frame, so the flag is rechecked often. resp may
            // be null when nothing arrived, and it is still handed to the parser.
            while (UhfUsbReader.this.inventoryActive) {
                byte[] resp = UhfUsbReader.this.readBuffer(10, false);
                UHFTAGInfo tag = UhfUsbReader.this.rfidReader.parseContinuousInventoryTagData(resp);

                if (tag != null) {
                    UhfUsbReader.this.tagQueue.offer(tag);
                }
            }
        }
    }

    public class DataForwarder implements UsbTransport.DataCallback {
        public void onData(byte[] data) {
            UhfUsbReader.this.enqueue(data);
        }
    }

    public class StatusForwarder implements ConnectionStatusCallback {
        @Override
        public void getStatus(ConnectionStatus connectionStatus, Object o) {
            UhfUsbReader.this.status = connectionStatus;

            if (UhfUsbReader.this.statusCallback != null) {
                UhfUsbReader.this.statusCallback.getStatus(connectionStatus, o);
            }
        }
    }

    @Override
    public UsbDevice openDevice() {
        UsbDevice device = transport.openDevice();
        // Discards bytes queued before the open, so they are not taken as a reply.
        this.cleanCache3();

        return device;
    }

    @Override
    public UsbDeviceConnection getConnection() {
        return transport.getConnection();
    }

    @Override
    public void open(Context ctx) {
        transport.open(ctx);
    }

    @Override
    public int connect(UsbDevice device) {
        int state = transport.connect(device);
        // Serial settings are applied only when the wrapped connect returns 0. A configuration
        // failure is only logged and 0 is still returned, so callers see success.
        if (state == 0) {
            // 设置串口参数
            SerialPortConfigurer keyboard = new SerialPortConfigurer(this.getConnection());

            try {
                keyboard.configureSerialPort();
            } catch (Exception ex) {
                Logger.error(this.logTag, "设置串口参数异常!");
            }
        }

        return state;
    }

    @Override
    public int write(byte[] data) {
        // Every write empties the byte queue first, so even sendAndReceive with isClean false
        // starts from an empty buffer.
        return this.writeBytes(data, true);
    }

    // 实现UhfUsbReader 特有的 api

    public UHFTAGInfo pollTag() {
        // Returns null when no tag is queued.
        return (UHFTAGInfo) this.tagQueue.poll();
    }

    public byte[] sendGuarded(byte[] frame) {
        // While inventory runs, the inventory thread reads the same byte queue, so the command is
        // not sent and null is returned.
        if (this.inventoryActive) {
            Logger.debug(this.logTag, "操作失败,当前盘点中!");
            return null;
        } else {
            return this.sendAndReceive(frame, true);
        }
    }

    /**
     * Synchronized, so exchanges do not interleave. Returns null when write reports no bytes
     * written; otherwise it returns the frame read within 500 ms, which can also be null.
     */
    public synchronized byte[] sendAndReceive(byte[] frame, boolean isClean) {
        Logger.debug(this.logTag, "sendAndReceive isClean=" + isClean);

        if (isClean) {
            this.cleanCache3();
        }

        if (this.write(frame) > 0) {
            byte[] data = this.readBuffer(500, isClean);

            if (Logger.isDebugEnabled()) {
                if (data != null) {
                    Logger.debug(this.logTag, "接受返回的数据： " + ByteCodec.toHexString(data, data.length));
                } else {
                    Logger.debug(this.logTag, "接受返回的数据：null");
                }
            }

            return data;
        }

        return null;
    }

    /**
     * With isClean true, the queue is emptied before the bytes go out, so only data arriving after
     * this call can be read as the reply.
     */
    public int writeBytes(byte[] data, boolean isClean) {
        if (isClean) {
            this.cleanCache3();
        }

        return transport.write(data);
    }

    /**
     * Does nothing when inventory is already running. The flag is set before the thread starts, so
     * its loop condition holds on the first check. Nothing is sent to the device here.
     */
    public void startInventory() {
        if (!this.inventoryActive) {
            this.cleanCache3();

            this.inventoryActive = true;
            this.startInventoryThread();
        }
    }

    public void stopInventory() {
        // Clearing the flag first lets the loop exit by itself. The 100 ms sleep gives it time to
        // finish its current 10 ms read before it is interrupted, and the thread is not joined.
        this.inventoryActive = false;

        SystemClock.sleep(100L);
        this.stopInventoryThread();
    }

    /**
     * Besides emptying the queue, this passes the clean flag to the frame reader with a null queue
     * and a zero timeout.
     */
    public final void cleanCache3() {
        Logger.debug(this.logTag, "cleanCache()");
        this.byteQueue.clear();
        this.frameParser.readFrame(null, 0, true);
    }

    public boolean isInventoryActive() {
        return this.inventoryActive;
    }

    public final void startInventoryThread() {
        // Allows only one thread at a time; stopInventoryThread nulls the field so that a later
        // start creates a fresh one.
        if (this.inventoryThread == null) {
            this.inventoryThread = new UhfUsbReader.InventoryThread();
            this.inventoryThread.start();
        }
    }

    public final void stopInventoryThread() {
        if (this.inventoryThread != null) {
            this.inventoryThread.interrupt();
        }

        this.inventoryThread = null;
    }

    private byte[] readBuffer(int timeout, boolean isClean) {
        return this.frameParser.readFrame(this.byteQueue, timeout, isClean);
    }

    /**
     * Bytes are offered one by one; when the queue is full, the rest of the chunk is lost.
     */
    private void enqueue(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            this.byteQueue.offer((byte) data[i]);
        }

    }
}
