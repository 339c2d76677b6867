/*
 * Wraps another UsbTransport and delegates open, connect and write to it, while each received
 * chunk is used twice. Each chunk goes into a bounded byte queue that sendAndReceive drains
 * through a FrameReader, and it is also scanned byte by byte for a key report frame. A matched key
 * frame is posted to a Handler on the main looper, so the registered KeyEventCallback runs on the
 * main thread. Status changes from the wrapped transport are stored in the inherited status field
 * and forwarded to this object's own listener. Both relays are installed in the constructor and
 * replace any callbacks the wrapped transport held before.
 */
package usb.reader;

import app.frame.FrameCodec;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import util.ByteCodec;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;

import logging.Logger;

import java.util.AbstractQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CachedUsbTransport extends KeyUsbTransport {
    public UsbTransport transport = null;
    public FrameCodec.FrameReader frameParser = new FrameCodec.FrameReader();
    public String logTag = "RxUsb";
    public final int flags = 0;
    public KeyEventCallback keyCallback = null;
    /**
     * Bounded to 10240 bytes; offer returns false instead of blocking when full, so bytes arriving
     * then are dropped. Filled on the transport's callback thread and drained by sendAndReceive.
     */
    public AbstractQueue byteQueue = new LinkedBlockingQueue(10240);
    public final int readTimeout = 500;

    /**
     * Bound to the main looper, so key callbacks are delivered on the UI thread rather than on the
     * thread that delivered the USB data. Only message code 0 is handled, and arg1 carries the key
     * command byte set by parseFrame.
     */
    public Handler keyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Logger.debug(logTag, "getKeyData 按下按键：keycode=" + msg.arg1);
                    if (keyCallback != null) {
                        keyCallback.onKeyDown(msg.arg1);
                    }
                    break;
            }
        }
    };

    public CachedUsbTransport(UsbTransport transport) {
        this.transport = transport;
        this.transport.setDataCallback(new DataRelay());
        this.transport.setStatusCallback(new StatusRelay());
    }

    /**
     * Each chunk is queued first and then scanned, so the bytes of a key report frame also stay in
     * the queue for the frame reader.
     */
    public class DataRelay implements UsbTransport.DataCallback {
        public void onData(byte[] data) {
            CachedUsbTransport.this.enqueue(data);
            CachedUsbTransport.this.parseFrame(data);
        }
    }

    public class StatusRelay implements ConnectionStatusCallback {
        @Override
        public void getStatus(ConnectionStatus connectionStatus, Object o) {
            // Keeps the inherited status field in step with the wrapped transport before notifying
            // this wrapper's own listener, which may be null.
            CachedUsbTransport.this.status = connectionStatus;
            if (CachedUsbTransport.this.statusCallback != null) {
                CachedUsbTransport.this.statusCallback.getStatus(connectionStatus, o);
            }
        }
    }


    @Override
    public UsbDevice openDevice() {
        UsbDevice device = transport.openDevice();
        // Clearing after the open drops bytes left over from an earlier session, so they cannot be
        // read as the first response.
        this.cleanCache2();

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
        return transport.connect(device);
    }

    @Override
    public int write(byte[] data) {
        return transport.write(data);
    }

    // implement KeyUsbTransport

    @Override
    public void setKeyCallback(KeyEventCallback cb) {
        this.keyCallback = cb;
    }

    /**
     * Synchronized, so only one request/response exchange uses the queue at a time. Returns null
     * when write reports zero or fewer bytes; otherwise it returns whatever the frame reader
     * yields within 500 ms, which may itself be null.
     */
    @Override
    public synchronized byte[] sendAndReceive(byte[] frame, boolean cleanBeforeSend) {
        Logger.debug(logTag, "sendAndReceive clean=" + cleanBeforeSend);
        if (cleanBeforeSend) {
            cleanCache2();
        }
        if (write(frame) > 0) {
            byte[] data = this.readResponse(500, cleanBeforeSend);
            if (Logger.isDebugEnabled()) {
                if (data != null) {
                    Logger.debug(logTag, "接受返回的数据： " + ByteCodec.toHexString(data, data.length));
                } else {
                    Logger.debug(logTag, "接受返回的数据：null");
                }
            }
            return data;
        }
        return null;
    }

    /**
     * Empties only the byte queue; the frame reader is not touched here.
     */
    public final void cleanCache2() {
        Logger.debug(logTag, "cleanCache()");

        byteQueue.clear();
    }

    // 解析按键上报帧，匹配成功后通过 keyHandler 通知按键回调
    public final void parseFrame(byte[] data) {
        if (data != null) {

            // state tracks progress through C8 8C 00 09 E6, cmd, checksum, 0D 0A, and the
            // alternate header A5 5A jumps straight to state 2 at the 00 byte. A mismatch returns
            // to state 0 and matching resumes with the following byte. Because state is local to
            // this call, a frame is only found if it lies wholly within one chunk.
            int state = 0;
            int checksum = 0;
            byte cmd = 0;

            for (int i = 0; i < data.length; i++) {
                byte bData = data[i];
                int value = (int) bData & 0xFF;

                switch (state) {
                    case 0:
                        state = (value == 0xc8) ? 1 : 0;
                        if (state == 0) {
                            state = (value == 0xa5) ? 11 : 0;
                        }
                        break;
                    case 1:
                        state = (value == 0x8c) ? 2 : 0;
                        break;
                    case 2:
                        state = (value == 0x00) ? 3 : 0;
                        break;
                    case 3:
                        state = (value == 0x09) ? 4 : 0;
                        break;
                    case 4:
                        state = (value == 0xe6) ? 5 : 0;
                        break;
                    case 5:
                        // cmd is recorded whatever the byte is, but only 0x01 or 0x02 advance, and
                        // this is the value later passed to onKeyDown.
                        state = ((value == 0x01) || (value == 0x02)) ? 6 : 0;
                        cmd = bData;
                        break;
                    case 6:
                        // checksum starts at 0, so the expected byte is 0xEF XOR cmd: 0xEE for cmd
                        // 0x01 and 0xED for cmd 0x02.
                        checksum = checksum ^ 0xef ^ cmd;
                        state = value == checksum ? 7 : 0;
                        break;
                    case 7:
                        state = (value == 0x0d) ? 8 : 0;
                        break;
                    case 8:
                        state = (value == 0x0a) ? 9 : 0;
                        break;
                    case 11:
                        state = (value == 0x5a) ? 2 : 0;
                        break;
                }

                // Stops at the first complete frame, so a second key frame in the same chunk is
                // not reported.
                if (state == 9) {
                    break;
                }
            }

            if (state == 9) {
                // arg1 carries cmd (1 or 2), and arg2 is set to -1.
                Message msg = this.keyHandler.obtainMessage(0, (int) cmd, -1);
                this.keyHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Frames are read from the shared queue with the given timeout, and the clean flag is passed
     * straight through.
     */
    public final byte[] readResponse(int timeout, boolean isClean) {
        return this.frameParser.readFrame(byteQueue, timeout, isClean);
    }

    /**
     * Bytes are offered one by one; once the queue is full, the rest of the chunk is lost.
     */
    public final void enqueue(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            byteQueue.offer((byte) data[i]);
        }
    }

}
