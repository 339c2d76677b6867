/*
 * Adapts a keyboard-helper scan service, reached through BarcodeDecoderFactory, to the
 * BarcodeDecoder interface as a single shared instance. open configures the 2D engine to announce
 * results as "com.scanner.broadcast" intents and then registers an inner receiver for that action.
 * close unregisters that receiver and closes the engine. startScan and stopScan only forward to
 * the factory. Each result broadcast is turned into a BarcodeEntity and handed to the callback set
 * by setDecodeCallback. The context saved by open is the one used by every later factory call and
 * by receiver registration.
 */
package barcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.rscja.deviceapi.entity.BarcodeEntity;

import decoder.BarcodeDecoder;
import decoder.BarcodeDecoderFactory;
import logging.Log2;

public class KeyboardEmulatorDecoder extends BarcodeDecoder {

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static KeyboardEmulatorDecoder instance = new KeyboardEmulatorDecoder();
    private BarcodeDecoderFactory scanner = BarcodeDecoderFactory.getInstance();
    private DecodeCallback2 callback = null;
    private static String logTag = "KeyboardEmulator2DDecoder";
    /**
     * Static flag that is only stored and read through setEnabled and isEnabled; nothing else in
     * this class consults it.
     */
    private static boolean enabled = false;

    private Context context = null;
    private BroadcastReceiver receiver = null;
    public static String getTag() {
        return logTag;
    }

    /**
     * Returns false without touching the scanner when context is null; otherwise it always returns
     * true, since no factory call's result is checked.
     */
    @Override
    public synchronized boolean open(Context context) {
        Log2.info(logTag, "open()");
        if(context == null){
            return false;
        }
        // Must be stored before registerResultReceiver runs, because that method does nothing
        // while context is null.
        this.context = context;
        // The action set here has to match the one added to the filter in registerResultReceiver,
        // or results would never reach ResultReceiver.
        scanner.setScanResultBroadcast(context, "com.scanner.broadcast","data");
        scanner.open(context, BarcodeDecoderFactory.Type.BARCODE_2D);
        // 1.Set scanning failure broadcast
        // 2.Release scan key
        // 3.Confirm reading sound
        // 4.Reading error sound
        // 5.Confirm read vibration
        scanner.setScanFailureBroadcast(context, true);
        scanner.setReleaseScan(context, false);
        scanner.enablePlaySuccessSound(context, false);
        scanner.enablePlayFailureSound(context, false);
        scanner.enableVibrate(context, false);

        scanner.setOutputMode(context, 2);

        scanner.enableEnter(context, false);
        scanner.enableTAB(context, false);
        scanner.setBarcodeEncodingFormat(context, 0);
        scanner.setPrefix(context,"");
        scanner.setSuffix(context,"");

        scanner.interceptTrimLeft(context, 0);
        scanner.interceptTrimRight(context, 0);
        scanner.filterCharacter(context, "");

        scanner.enableContinuousScan(context, false);
        // Blocks the calling thread for one second, with this object's lock held, before the
        // decoder is marked open and the receiver is registered.
        SystemClock.sleep(1000);

        setOpen(true);
        registerResultReceiver();
        return true;
    }

    @Override
    public synchronized void close() {
        Log2.info(logTag, "close()");
        // Unregistering must come before context is cleared, since unregisterResultReceiver needs
        // a non-null context and would otherwise leave the receiver registered.
        unregisterResultReceiver();
        scanner.close(context, BarcodeDecoderFactory.Type.BARCODE_2D);
        setOpen(false);
        if (context != null) {
            context = null;
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Turned on where the keyboard helper's scan service drives the scan engine. */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /**
     * Always reports true; whether the engine actually started is only seen when a result
     * broadcast arrives.
     */
    @Override
    public synchronized boolean startScan() {
        Log2.debug(logTag, "startScan()");
        scanner.startScan(context, BarcodeDecoderFactory.Type.BARCODE_2D);
        return true;
    }

    @Override
    public synchronized void stopScan() {
        Log2.debug(logTag, "stopScan()");
        scanner.stopScan(context, BarcodeDecoderFactory.Type.BARCODE_2D);
    }

    @Override
    public void setDecodeCallback(DecodeCallback2 callback) {
        this.callback = callback;
    }

    public static KeyboardEmulatorDecoder getInstance() {
        return instance;
    }

    //拟键盘 广播
    public final void registerResultReceiver(){
        // The null check on receiver keeps a repeated call from registering a second receiver, and
        // with no context nothing is registered.
        if (receiver == null && context != null) {
            receiver = new ResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.scanner.broadcast");
            context.registerReceiver(receiver, filter);
        }
    }
    public final void unregisterResultReceiver(){
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
            // Cleared so that a later open can register a fresh receiver.
            receiver = null;
        }
    }

    public class ResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int barcodeCode = -1;//条码码制:-1代表未知码制
            String barcodeStringData = "";//条码数据
            String barcodeStringName = "";//条码所属码制名称
            byte[] barcodeByteData = null;//字节数组的条码数据
            int decodeDuration = -1;//解码耗时
            int resultCode = -2;
            // Nothing is built or delivered while no callback is set, so results arriving before
            // setDecodeCallback are dropped.
            if(callback != null) {
                BarcodeEntity barcodeEntity = new BarcodeEntity();
                String resultStatus = intent.getStringExtra("resultStatus");
                // A non-null "resultStatus" extra selects the newer extra names; otherwise the
                // older names are read, and that format carries no symbology code, so barcodeCode
                // stays -1.
                if (resultStatus != null) {
                    Log2.debug(getTag(), "ResultDataBroadcastReceiver ==>  new ");
                    //新版本
                    resultCode = intent.getIntExtra("barcodeResultCode", -2);
                    barcodeStringData = intent.getStringExtra("barcodeStringData");
                    barcodeByteData = intent.getByteArrayExtra("barcodeByteData");
                    decodeDuration = intent.getIntExtra("barcodeDecodeTime", -1);
                    barcodeCode = intent.getIntExtra("barcodeCode", -1);//条码所属码制
                    barcodeStringName = intent.getStringExtra("barcodeNAME");
                } else {
                    //旧版本
                    Log2.debug(getTag(), "ResultDataBroadcastReceiver ==>  old ");
                    barcodeStringData = intent.getStringExtra("data");
                    barcodeByteData = intent.getByteArrayExtra("dataBytes");
                    resultStatus = intent.getStringExtra("SCAN_STATE");
                    decodeDuration = intent.getIntExtra("DecodeTime", -1);
                    barcodeStringName = intent.getStringExtra("CODE_TYPE");
                    // In the older format the result code is 1 when "data" is present and stays -2
                    // otherwise; for example, an intent carrying only "SCAN_STATE" gives code -2.
                    if (barcodeStringData != null)
                        resultCode =1;
                }

                barcodeEntity.setBarcodeBytesData(barcodeByteData);
                barcodeEntity.setBarcodeSymbology(barcodeCode);
                barcodeEntity.setBarcodeData(barcodeStringData);
                barcodeEntity.setBarcodeName(barcodeStringName);
                barcodeEntity.setDecodeTime(decodeDuration);
                barcodeEntity.setResultCode(resultCode);


                if (Log2.isDebug()) {
                    Log2.debug(getTag(), "ResultDataBroadcastReceiver ==>  getBarcodeCode =" + barcodeEntity.getBarcodeSymbology());
                    Log2.debug(getTag(), "ResultDataBroadcastReceiver ==>  getBarcodeData =" + barcodeEntity.getBarcodeData());
                    Log2.debug(getTag(), "ResultDataBroadcastReceiver ==>  getBarcodeName =" + barcodeEntity.getBarcodeName());
                    Log2.debug(getTag(), "ResultDataBroadcastReceiver ==>  getDecodeTime =" + barcodeEntity.getDecodeTime());
                    Log2.debug(getTag(), "ResultDataBroadcastReceiver ==>  getResultCode =" + barcodeEntity.getResultCode());
                    Log2.debug(getTag(), "ResultDataBroadcastReceiver ==>  getBarcodeBytesData =" + barcodeEntity.getBarcodeBytesData());

                }
                //cancel取消所以不算
                if (!"cancel".equals(resultStatus)) {
                    // The status checked here comes from "resultStatus" or "SCAN_STATE" depending
                    // on format, and a null status, such as an older intent without "SCAN_STATE",
                    // is still delivered.
                    callback.onDecodeComplete(barcodeEntity);
                }

            }

        }

    }

}
