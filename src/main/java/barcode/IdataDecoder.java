/*
 * Wraps the object held in scanner behind the BarcodeDecoder calls open, scan, stop and close, and
 * turns result messages into BarcodeEntity callbacks. open() creates a ScanHandler on the main
 * looper and passes it to the scanner; that handler treats message 4080 as a result and 4081 as a
 * timeout. startScan() marks the decoder busy through isIdle, posts a delayed 4081 and starts the
 * scanner. A result, stopScan() or close() cancels the pending timeout and marks the decoder idle
 * again, and a timeout that fires calls stopScan().
 */
package barcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import decoder.BarcodeDecoder;
import decoder.BarcodeDecoder.DecodeCallback2;
import config.Config;
import feedback.MonitorFactory;
import feedback.ScanFeedback;
import logging.Log2;

import com.rscja.deviceapi.entity.BarcodeEntity;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class IdataDecoder extends BarcodeDecoder {
    private static String TAG = "Idata2DSoftDecoder";
    private Context context = null;
    /**
     * True when no scan is in progress; startScan() accepts a new scan only while it is true.
     */
    private AtomicBoolean isIdle = new AtomicBoolean(true);

    private com.idata.scanner.decoder.a_2 scanner = null;
    private DecodeCallback2 callback = null;
    private ScanHandler handler = null;
    private int timeoutMs = 10000;
    /**
     * Set in startScan(); handleMessage measures decodeTime from it for every message it receives.
     */
    private long decodeStartTime = System.currentTimeMillis();
    private ScanFeedback monitor = null;

    @SuppressLint("HandlerLeak")
    private class ScanHandler extends Handler {
        public ScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            BarcodeEntity result;
            long endTime = System.currentTimeMillis();
            int decodeTime = (int) (endTime - decodeStartTime);

            if (Log2.isDebug()) {
                Log2.d(TAG, "handleMessage StartTime" + decodeStartTime + "  endTime=" + endTime
                        + "  decodeTime =" + decodeTime + "   msg.what=" + msg.what);
            }
            switch (msg.what) {
                case 4080: // decode result
                    isIdle.set(true);
                    cancelTimeOut();

                    // arg1 is the number of valid bytes and arg2 the symbology; copyOf trims obj
                    // to that length, so a 256-byte buffer with arg1 = 12 gives a 12-byte barcode.
                    int dataLen = msg.arg1;
                    if (dataLen > 0) {
                        int symbology = msg.arg2;
                        byte[] barcode = Arrays.copyOf((byte[]) msg.obj, dataLen);
                        if (Log2.isDebug()) {
                            Log2.d(TAG, "handleMessage decode success"
                                    + " dataLen=" + dataLen + "  symbology=" + symbology
                                    + "  data=" + new String(barcode));
                        }

                        if (null != callback) {
                            if (null != monitor) {
                                monitor.playSuccess();
                            }
                            result = new BarcodeEntity();
                            result.setBarcodeBytesData(barcode);
                            result.setBarcodeData(new String(barcode, 0, barcode.length));
                            result.setDecodeTime(decodeTime);
                            result.setResultCode(1);
                            result.setBarcodeSymbology(symbology);
                            callback.onDecodeComplete(result);
                        } else {
                            Log2.d(TAG, "scanCallbackListener == null");
                        }
                    } else {
                        // A result with a length of zero or less is reported to the callback with
                        // result code -2.
                        Log2.d(TAG, "handleMessage decode fail ");
                        if (null != callback) {
                            result = new BarcodeEntity(-2, decodeTime);
                            callback.onDecodeComplete(result);
                        } else {
                            Log2.d(TAG, "scanCallbackListener == null");
                        }
                    }
                    break;
                case 4081: // decode timeout
                    Log2.d(TAG, "handleMessage timeout ConstantUtil.BCRDR_MSG_DECODE_TIMEOUT");
                    // A timeout reports nothing to the callback; stopScan() halts the scan and
                    // frees the decoder for the next startScan().
                    stopScan();
                    break;
                default:
                    break;
            }
        }
    }

    private static IdataDecoder instance = new IdataDecoder();

    public IdataDecoder() {
    }

    public static IdataDecoder getInstance() {
        return instance;
    }

    @Override
    public synchronized boolean open(Context context) {
        if (isOpen()) {
            Log2.info(TAG, "open() 扫描头已经打开!");
            return true;
        }
        this.context = context;
        Log2.info(TAG, "open()");
        if (context == null) {
            return false;
        }
        if (null == handler) {
            Log2.info(TAG, " mHandler = new ScanHandler())");
            handler = new ScanHandler(context.getMainLooper());
        }
        if (null == scanner) {
            Log2.info(TAG, "scanner = new iSEScannerManager()");
            scanner = new com.idata.scanner.decoder.a_2(context, handler);
        }

        if (scanner.d()) {
            if (null == monitor) {
                monitor = MonitorFactory.getInstance().create();
            }
            if (null != monitor) {
                monitor.start(context);
            }
            setOpen(true);
            return true;
        }
        return false;
    }

    @Override
    public synchronized void close() {
        Log2.info(TAG, "close()");
        cancelTimeOut();
        if (null != scanner) {
            Log2.info(TAG, "scanner.doClose()");
            scanner.c();
            scanner = null;
        }
        isIdle.set(true);
        setOpen(false);

        if (null != monitor) {
            monitor.release();
        }
    }

    @Override
    public void setDecodeCallback(DecodeCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public synchronized boolean startScan() {

        Log2.d(TAG, "idata startScan()");
        boolean result = false;
        if (null != scanner) {
            if (isIdle.get()) {
                isIdle.set(false);
                // The timeout is posted before the scan starts, so a scan that never yields a
                // result still frees the decoder after timeoutMs, 10000 ms.
                sendTimeOut();
                decodeStartTime = System.currentTimeMillis();
                Log2.d(TAG, "scanner.doStart()  decodeStartTime=" + decodeStartTime);
                if (!scanner.e()) {
                    Log2.d(TAG, "idata startScan() fail");
                    cancelTimeOut();
                    isIdle.set(true);
                } else {
                    result = true;
                }
            } else {
                Log2.d(TAG, "idata startScan()  <!!!!!!!!!!!!!!!>  isIdle.get()=" + isIdle.get());
            }
        }
        return result;
    }


    @Override
    public synchronized void stopScan() {
        Log2.d(TAG, "stopScan()");
        if (null != scanner) {
            cancelTimeOut();
            Log2.d(TAG, "scanner.doStop()");
            scanner.f();
            isIdle.set(true);
        }
    }

    private void sendTimeOut() {
        Log2.d(TAG, "sendTimeOutMessages()");
        if (null != handler) {
            // 4081 is the code handleMessage treats as a timeout.
            handler.sendEmptyMessageDelayed(4081, timeoutMs);
        }
    }

    private void cancelTimeOut() {
        Log2.d(TAG, "removeTimeOutMessages( )");
        if (null != handler) {
            // Removes any pending 4081, so a timeout left from an earlier scan cannot stop a later
            // one.
            handler.removeMessages(4081);
        }
    }

    static {
        // The native library is loaded when the class is initialized, and only if
        // Config.loadLibraries is set.
        if (Config.loadLibraries) {
            Log2.info(TAG, "iSEdeocedApi begin!");
            System.loadLibrary("iSEdeocedApi");
            Log2.info(TAG, "iSEdeocedApi end!");
        } else {
            Log2.info(TAG, "不加载so");
        }
    }
}
