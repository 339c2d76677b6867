/*
 * Drives a com.hsm.barcode Decoder through open, scan, stop and close, and hands each decode
 * outcome to a DecodeCallback2 as a BarcodeEntity. open() connects the decoder library, starts one
 * background ScanThread, applies exposure settings and registers a listener. startScan() and
 * stopScan() only change the thread's scanning flag, and the thread itself runs the blocking
 * waitForDecode. Outcomes go from the scan thread to a Handler on the main looper, which builds
 * the entity, plays success feedback and calls the callback. The scanning flag is shared by the
 * thread, the stop request and the listener the decoder queries while it waits.
 */
package barcode;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import decoder.BarcodeDecoder;
import decoder.BarcodeDecoder.DecodeCallback2;
import config.Config;
import feedback.MonitorFactory;
import feedback.ScanFeedback;
import logging.Log2;

import com.hsm.barcode.Decoder;
import com.hsm.barcode.DecoderException;
import com.hsm.barcode.DecoderListener;
import com.rscja.deviceapi.entity.BarcodeEntity;

public class HoneywellDecoder extends BarcodeDecoder {
    /**
     * Shared instance returned by getInstance(); the constructor is public, so other instances can
     * still be made.
     */
    private static HoneywellDecoder instance = new HoneywellDecoder();
    private static String TAG = "Honeywell2DDecoder";
    /**
     * Passed to setExposureMode in open(), right after the two exposure settings are applied.
     */
    private static int exposureMode = 2;
    private Decoder decoder = null;
    private ScanThread scanThread = null;
    private DecodeCallback2 callback = null;
    private KeepGoingListener listener = new KeepGoingListener();
    private ScanFeedback resultHolder = new ScanFeedback();
    /**
     * Timeout in milliseconds passed to every waitForDecode call made by the scan thread.
     */
    private int timeoutMs = 10000;
    /**
     * Reset just before each waitForDecode; the decode time sent to the callback is measured from
     * this value.
     */
    private long decodeStartTime = System.currentTimeMillis();
    /**
     * Feedback player created on the first successful open(), started on every open() and released
     * on close(); a successful decode is the only event it plays here.
     */
    private ScanFeedback monitor = null;
    private static boolean libraryLoaded = false;

    static {
        // Native libraries are loaded only when Config.loadLibraries is set; Android 9
        // (VERSION_CODES.P) and later load one library, older versions load three in the order
        // shown.
        if (Config.loadLibraries) {
            Log2.info(TAG, "2D library being");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Log2.info(TAG, "HSMDecoderBAPI");
                System.loadLibrary("HSMDecoderBAPI");
            } else {
                System.loadLibrary("HsmKil");
                System.loadLibrary("HHPScanInterface");
                System.loadLibrary("HSMDecoderAPI");
            }
        } else {
            Log2.info(TAG, "不加载so");
        }
    }

    @Override
    public synchronized void close() {
        Log2.info(TAG, "close begin");
        if (scanThread != null) {
            // exit() clears running and scanning and wakes the thread, so the thread leaves its
            // loop once any decode in progress returns.
            scanThread.exit();
            int k = 0;
            // Waits at most 100 × 10 ms, about one second, for the running decode to end. After
            // that the thread reference is dropped anyway.
            while (k < 100) {
                Log2.info(TAG, "close   k =" + k);
                try {
                    if (!scanThread.decoding) {
                        break;
                    }
                    Thread.sleep(10);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                k++;
            }
            // Dropping the reference lets the next open() create and start a fresh scan thread.
            this.scanThread = null;
        } else {
            Log2.info(TAG, "close threadScan == null");
        }

        if (decoder != null) {
            try {
                decoder.disconnectDecoderLibrary();
                Log2.info(TAG, "close() succ");
            } catch (DecoderException e1) {
                Log2.e(TAG, e1.getMessage());
            }
        } else {
            Log2.info(TAG, "close decoder == null");
        }
        setOpen(false);

        if (null != monitor) {
            monitor.release();
        }

        Log2.info(TAG, "close end");
    }

    @Override
    public synchronized boolean open(Context context) {
        if (isOpen()) {
            Log2.info(TAG, "open() 扫描头已经打开!");
            return true;
        }
        if (context == null) {
            return false;
        }

        try {
            Log2.info(TAG, "HSM open begin");
            // connectDecoderLibrary is only called on the main looper. From any other thread it is
            // posted and open() waits for it, at most 5 seconds; a failure there, or no answer in
            // time, fails open().
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Log2.info(TAG, "HSM MainLooper");
                decoder.connectDecoderLibrary();
            } else {
                Log2.info(TAG, "HSM MainLooper --- 2");
                final CountDownLatch connected = new CountDownLatch(1);
                final Exception[] connectError = new Exception[1];
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            decoder.connectDecoderLibrary();
                        } catch (Exception e) {
                            connectError[0] = e;
                            Log2.info(TAG, "HSM ==> connectDecoderLibrary ex=" + e.toString());
                        } finally {
                            connected.countDown();
                        }

                    }
                });
                // await returns false when 5 seconds pass with no countDown, that is, when the
                // posted runnable has not yet finished on the main thread.
                if (!connected.await(5, TimeUnit.SECONDS)) {
                    throw new Exception("connectDecoderLibrary timeout");
                }
                if (connectError[0] != null) {
                    throw connectError[0];
                }
            }
            // At most one scan thread exists; one left over from an earlier open() is reused.
            if (scanThread == null) {
                scanThread = new ScanThread(context);
                new Thread(scanThread).start();
            }

            int[] exposureSettings = new int[2];
            exposureSettings[0] = 4;
            exposureSettings[1] = 130;

            // A failure to apply exposure is only logged, and open() still succeeds.
            try {
                decoder.setExposureSettings(exposureSettings);
                decoder.setExposureMode(exposureMode);
            } catch (DecoderException e) {
                Log2.e(TAG, e.getMessage());
            }

            Log2.info(TAG, "HSM open ok");
            // The listener is registered before setOpen(true), so it is already in place when
            // requestScan first accepts a scan.
            decoder.setDecoderListeners(listener);
            setOpen(true);


            if (null == monitor) {
                monitor = MonitorFactory.getInstance().create();
            }
            if (null != monitor) {
                monitor.start(context);
            }
            return true;
        } catch (Exception e) {
            setOpen(false);
            Log2.e(TAG, e.getMessage());
            return false;
        }
    }


    @Override
    public void setDecodeCallback(DecodeCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public synchronized boolean startScan() {
        if (scanThread != null) {
            Log2.d(TAG, "startScan()");
            return scanThread.requestScan();
        }
        Log2.d(TAG, "threadScan==null");
        return false;
    }

    @Override
    public synchronized void stopScan() {
        if (scanThread != null) {
            Log2.d(TAG, "stopScan()");
            scanThread.requestStop();
        } else {
            Log2.d(TAG, "threadScan==null");
        }
    }

    /**
     * Background worker that waits on lock until a scan is requested, then runs one blocking
     * decode. scanning marks a requested or running scan, decoding marks time spent inside
     * runDecode, and running keeps the loop alive until exit().
     */
    public class ScanThread implements Runnable {
        private boolean running = false;
        private volatile boolean scanning = false;
        private volatile boolean decoding = false;
        private Object lock = new Object();
        private Handler handler = null;
        private Context context = null;
        // 解码成功
        public final int codeSuccess = 1;
        // 解码失败，没有任何条码信息
        public final int codeFail = -2;
        // 解码超时
        public final int codeTimeout = 0;
        // 取消解码
        public final int codeCancel = -1;

        public ScanThread(Context context) {
            this.context = context;
            this.running = true;
            this.scanning = false;
            // Messages are handled on the main looper, so the callback and feedback run on the
            // main thread; what carries the outcome code, arg1 the symbology id, arg2 the decode
            // time and obj the barcode bytes.
            handler = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    BarcodeEntity result;
                    final int decodeTime = msg.arg2;

                    switch (msg.what) {
                        case codeSuccess:
                            Log2.d(TAG, "handler decode success");
                            if (null != callback) {
                                byte[] barcode = (byte[]) msg.obj;
                                int barcodeId = msg.arg1;

                                if (Log2.isDebug()) {
                                    Log2.d(TAG, "handler barcodeId =" + barcodeId);
                                    Log2.d(TAG, "handler decodeTime =" + decodeTime);
                                    Log2.d(TAG, "handler barcode =" + new String(barcode));
                                }
                                if (null != monitor) {
                                    monitor.playSuccess();
                                }
                                result = new BarcodeEntity();
                                result.setBarcodeBytesData(barcode);
                                // The text form decodes the bytes with the platform default
                                // charset.
                                result.setBarcodeData(new String(barcode, 0, barcode.length));
                                result.setDecodeTime(decodeTime);
                                result.setResultCode(1);
                                result.setBarcodeSymbology(barcodeId);
                                callback.onDecodeComplete(result);
                            } else {
                                Log2.d(TAG, "handler scanCallbackListener ==  null");
                            }

                            break;
                        // The callback's result code differs from the message code: codeFail is
                        // reported as -3, codeTimeout as 0, codeCancel as -1 and success as 1.
                        case codeFail:
                            Log2.d(TAG, "handler decode fail decodeTime=" + decodeTime);
                            if (null != callback) {
                                result = new BarcodeEntity(-3, decodeTime);
                                callback.onDecodeComplete(result);
                            } else {
                                Log2.d(TAG, "handler scanCallbackListener ==  null");
                            }
                            break;
                        case codeTimeout:
                            Log2.d(TAG, "handler decode fail timeOut   decodeTime=" + decodeTime);
                            if (null != callback) {
                                result = new BarcodeEntity(0, decodeTime);
                                callback.onDecodeComplete(result);
                            } else {
                                Log2.d(TAG, "handler scanCallbackListener ==  null");
                            }
                            break;
                        case codeCancel:
                            Log2.d(TAG, "handler decode cancel   decodeTime=" + decodeTime);
                            if (null != callback) {
                                result = new BarcodeEntity(-1, decodeTime);
                                callback.onDecodeComplete(result);
                            } else {
                                Log2.d(TAG, "handler scanCallbackListener ==  null");
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        // 要求退出线程
        public void exit() {
            Log2.d(TAG, "exitThread");
            this.scanning = false;
            this.running = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        // 返回是否正在扫描条码
        public boolean getIsScaning() {
            return this.scanning;
        }

        // 要求开始扫描条码
        public boolean requestScan() {
            Log2.d(TAG, "scanBarcode");
            if (!isOpen()) {
                Log2.d(TAG, "扫描头未打开");
                return false;
            }

            if (this.scanning) {
                Log2.d(TAG, "还在扫描中!");
                return false;
            }
            synchronized (lock) {
                this.scanning = true;
                lock.notifyAll();
            }
            return true;
        }

        // 要求中止扫描条码
        public void requestStop() {
            Log2.d(TAG, "stopBarcode");
            this.scanning = false;
        }

        /**
         * Runs one decode only if a scan is still requested, and sends at most one message to the
         * handler: what 1 with the data on success, otherwise a code chosen from the
         * DecoderException.
         */
        private void runDecode() {
            this.decoding = true;
            if (this.scanning) {
                byte[] result = null;
                Message msg = null;
                int resultLeng = 0;
                int barcodeId = 0;
                // 2 is not handled by the handler, so no result is reported
                int returnType = 2;

                try {

                    Log2.info(TAG, "decoder timeOut=" + timeoutMs);
                    decodeStartTime = System.currentTimeMillis();
                    decoder.waitForDecode(timeoutMs);

                    result = decoder.getBarcodeByteData();
                    resultLeng = decoder.getBarcodeLength();
                    barcodeId = decoder.getBarcodeCodeID();
                    Log2.info(TAG, "scan resultLeng=" + resultLeng);

                    // Success needs both a positive reported length and a non-empty byte array;
                    // otherwise no success message is built here.
                    if (resultLeng > 0 && result != null && result.length > 0) {

                        if (this.handler != null) {
                            // For example, a decode started at 5000 ms that returns data at 5350
                            // ms gives arg2 = 350.
                            int decodeTime = (int) (System.currentTimeMillis() - decodeStartTime);
                            msg = this.handler.obtainMessage();
                            msg.what = 1;
                            msg.arg1 = barcodeId;
                            msg.arg2 = decodeTime;
                            msg.obj = result;
                            this.handler.sendMessage(msg);
                        } else {
                            Log2.d(TAG, "handler==null");
                        }
                    }
                } catch (DecoderException e) {
                    Log2.e(TAG, "霍尼扫描头出现异常 DecoderException " + e.getErrorCode());
                    // Error code 5 becomes codeTimeout, 11 becomes codeCancel and 6 becomes
                    // codeFail; any other code keeps returnType at 2.
                    if (e.getErrorCode() == 5) {
                        returnType = codeTimeout;
                    } else if (e.getErrorCode() == 11) {
                        returnType = codeCancel;
                    } else if (e.getErrorCode() == 6) {
                        Log2.e(TAG, "出现 RESULT_ERR_NOIMAGE 异常!");
                        returnType = codeFail;
                    }
                }

                // The fallback is sent only when no success message went out, so each decode
                // yields at most one message.
                if ((msg == null) && (handler != null)) {
                    int decodeTime = (int) (System.currentTimeMillis() - decodeStartTime);
                    msg = handler.obtainMessage();
                    msg.what = returnType;
                    msg.arg2 = decodeTime;
                    handler.sendMessage(msg);
                }

                // Clearing scanning here lets requestScan accept the next scan.
                this.scanning = false;
            } else {
                Log2.d(TAG, "扫描中!");
            }
            // close() polls this flag to learn when the current decode has returned.
            this.decoding = false;
        }

        @Override
        public void run() {
            while (running) {
                synchronized (lock) {
                    try {
                        // Checking scanning inside the lock means a request made just before the
                        // wait is not missed; wait(Integer.MAX_VALUE) lasts up to about 24.8 days
                        // unless requestScan or exit notifies.
                        if (running && !scanning) {
                            lock.wait(Integer.MAX_VALUE);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log2.info(TAG, "waitScanBarcode");
                // After a wake with no scan pending, such as from exit(), runDecode only logs and
                // returns.
                if (isOpen()) {
                    // 在将扫描的条码处理前，不响应新的扫描条码请求。
                    runDecode();
                } else {
                    Log2.d(TAG, "扫描头未打开!");
                }
            }
        }
    }

    /**
     * The decoder object is created here, so open() can call connectDecoderLibrary on it without a
     * null check.
     */
    public HoneywellDecoder() {
        decoder = new Decoder();
    }

    public static HoneywellDecoder getInstance() {
        return instance;
    }


    /**
     * Both callbacks answer with the scan thread's scanning flag, so after requestStop, exit or
     * the end of runDecode they answer false; when there is no scan thread they answer true.
     */
    private class KeepGoingListener implements DecoderListener {
        public KeepGoingListener() {
        }

        @Override
        public boolean onKeepGoingCallback() {
            if (scanThread != null) {
                Log2.d(TAG, "getIsScaning()=" + scanThread.getIsScaning());
                return scanThread.getIsScaning();
            } else {
                return true;
            }
        }

        @Override
        public boolean onMultiReadCallback()
        {
            if (scanThread != null) {
                Log2.d(TAG, "getIsScaning()=" + scanThread.getIsScaning());
                return scanThread.getIsScaning();
            } else {
                return true;
            }
        }
    }
}
