/*
 * Adapts a native decoding engine to the shared BarcodeDecoder interface as a lazily created
 * singleton. open passes an app-private directory path to the engine, marks the decoder open,
 * registers an engine callback and starts a feedback monitor. startScan and stopScan call into the
 * engine and track a scanning flag. Engine events arrive in EngineCallback, which copies them into
 * Messages for a main-looper Handler. The registered callback therefore receives each
 * BarcodeEntity on the main thread.
 */
package barcode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dawn.decoderapijni.SoftEngine;
import com.rscja.deviceapi.entity.BarcodeEntity;

import java.util.concurrent.atomic.AtomicBoolean;

import decoder.BarcodeDecoder;
import scanner.BarcodeNameResolver;
import symbology.SymbologyMapper;
import feedback.MonitorFactory;
import feedback.ScanFeedback;
import logging.Log2;

/**
 * 新太路条码解码
 */
public class DawnDecoder extends BarcodeDecoder {

    /**
     * 解码实例
     */
    private static DawnDecoder instance;

    /**
     * 日志标签
     */
    private String tag = "DL2DSoftDecoder";

    /**
     * 解码回调函数
     */
    private BarcodeDecoder.DecodeCallback2 callback = null;

    /**
     * 是否正在扫描
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);

    /**
     * 开始扫描时间
     */
    private long startTime = System.currentTimeMillis();

    /**
     * 反馈
     */
    private ScanFeedback feedback = null;

    /**
     * 获取解码实例，通过这个方法调用解码接口
     *
     * @return
     */
    public static DawnDecoder getInstance() {
        if (instance == null) {
            synchronized (DawnDecoder.class) {
                if (instance == null) {
                    instance = new DawnDecoder();
                }
            }
        }
        return instance;
    }

    /**
     * 关闭
     */
    @Override
    public void close() {
        Log2.debug(tag, "close()");
        com.dawn.decoderapijni.a_2.j().g();
        // The open and scanning flags are cleared regardless of the engine call, and feedback is
        // released but kept for reuse by the next open.
        setOpen(false);
        scanning.set(false);
        if (feedback != null) {
            feedback.release();
        }
    }

    /**
     * 打开
     *
     * @param appContext 应用上下文
     * @return 是否打开
     */
    @Override
    public boolean open(Context appContext) {
        boolean flag = true;
        // getDir with mode 0 creates the app-private directory if needed and returns it; only its
        // absolute path is passed on.
        com.dawn.decoderapijni.a_2.j().l(appContext.getDir("nlscan", 0).getAbsolutePath());
        Log2.debug(tag, "open() result=" + flag);

        setOpen(true);
        // A new EngineCallback is registered on every open. It posts to the handler field, which
        // is built when this object is constructed and so exists before any event.
        SoftEngine.g().r(new EngineCallback());

        if (feedback == null) {
            feedback = MonitorFactory.getInstance().create();
        }
        if (feedback != null) {
            feedback.start(appContext);
        }
        return flag;
    }

    /**
     * 设置解码回调
     *
     * @param callback 解码回调对象
     */
    @Override
    public void setDecodeCallback(BarcodeDecoder.DecodeCallback2 callback) {
        this.callback = callback;
    }

    /**
     * 开始扫描
     *
     * @return 是否已经开始
     */
    @Override
    public boolean startScan() {
        // A scan already in progress is only logged. The engine is still asked to start, and
        // startTime is reset.
        if (scanning.get()) {
            Log2.debug(tag, "startScan()  还在扫描中");
        }
        startTime = System.currentTimeMillis();
        boolean result = com.dawn.decoderapijni.a_2.j().n();
        Log2.debug(tag, "startScan()  result=" + result);
        // scanning becomes true only when the engine reports success. It is cleared by the next
        // engine event, by stopScan or by close.
        if (result) {
            scanning.set(true);
        }
        return result;
    }

    /**
     * 停止扫描
     */
    @Override
    public void stopScan() {
        Log2.debug(tag, "stopScan()");
        com.dawn.decoderapijni.a_2.j().o();
        scanning.set(false);
    }
    /**
     * 解码引擎回调
     */
    class EngineCallback implements SoftEngine.b_2 {
        @Override
        public int onScanningCallback(int event, int param, byte[] data, int length) {
            // Every engine event clears scanning, success or not, before its message is sent.
            scanning.set(false);
            Message msg = handler.obtainMessage(event);
            // Only event 1 carries data. For example, with length 10 the first 3 bytes become
            // aimId and bytes 3 through 9 form the 7-byte payload. Decode time is taken when the
            // event arrives, not when the handler later runs.
            if (event == 1) {
                // the data starts with the 3-byte AIM id ("]Q1"), the code follows
                msg.getData().putString("aimId", new String(data, 0, 3));
                msg.getData().putByteArray("msgBytes", java.util.Arrays.copyOfRange(data, 3, length));
                msg.getData().putInt("decodeTime", (int) (System.currentTimeMillis() - startTime));
            }
            // The event number becomes msg.what, which selects the branch in handleMessage.
            handler.sendMessage(msg);
            return 0;
        }
    }

    /**
     * 在主线程中分发解码结果
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Event numbers map to result codes: 1 gives 1 with the decoded data, 2 gives -1 and 4
            // gives 0. Events 0, 3, 5, 6 and any other number give -2. Each non-success entity
            // also carries the event number as its error code.
            switch (msg.what) {
                default:
                    if (callback != null) {
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(msg.what);
                        entity.setResultCode(-2);
                        callback.onDecodeComplete(entity);
                    }
                    break;
                case 0:
                    if (callback != null) {
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(0);
                        entity.setResultCode(-2);
                        callback.onDecodeComplete(entity);
                    }
                    break;
                case 1:// 解码成功
                    byte[] msgBytes = msg.getData().getByteArray("msgBytes");
                    String aimId = msg.getData().getString("aimId");
                    int decodeTime = msg.getData().getInt("decodeTime");
                    // The payload becomes text through the platform default charset, while the raw
                    // bytes are passed on unchanged.
                    String msgStr = new String(msgBytes);
                    Log2.debug(tag, "aimId:" + aimId + " data:" + msgStr);
                    //参数报文转对象
                    if (callback != null) {
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setResultCode(1);
                        entity.setBarcodeData(msgStr);
                        entity.setBarcodeBytesData(msgBytes);
                        // The symbology number comes from the AIM id, and the name is then
                        // resolved from that number rather than from the AIM id itself.
                        entity.setBarcodeSymbology(SymbologyMapper.getInstance().getSymbology(aimId));
                        entity.setBarcodeName(BarcodeNameResolver.getInstance().resolve(entity.getBarcodeSymbology()));
                        entity.setAimId(aimId);
                        entity.setDecodeTime(decodeTime);
                        callback.onDecodeComplete(entity);
                    }

                    break;

                case 2:
                    if (callback != null) {

                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(2);
                        entity.setResultCode(-1);
                        callback.onDecodeComplete(entity);
                    }
                    break;

                case 3:
                    if (callback != null) {

                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(3);
                        entity.setResultCode(-2);
                        callback.onDecodeComplete(entity);
                    }
                    break;

                case 4:
                    if (callback != null) {

                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(4);
                        entity.setResultCode(0);
                        callback.onDecodeComplete(entity);
                    }
                    break;

                case 5:
                    if (callback != null) {

                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(5);
                        entity.setResultCode(-2);
                        callback.onDecodeComplete(entity);
                    }
                    break;
                case 6:
                    if (callback != null) {

                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(6);
                        entity.setResultCode(-2);
                        callback.onDecodeComplete(entity);
                    }
                    break;

            }
        }

    };


}
