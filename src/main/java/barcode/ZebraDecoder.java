/*
 * Drives a Zebra-engine barcode scanner through one of two native back ends and reports each
 * decode as a BarcodeEntity. On API 29 and up, open obtains the IZebraScanner service and
 * registers scannerCallback; below that it picks a BarCodeReader by reader count and hands it
 * barcodeListener. startScan, stopScan and close try the service first and fall back to the reader
 * when the service is null or its call throws, while the preview, picture and video methods act
 * only through the reader. The isIdle flag is shared by the synchronized methods and the
 * asynchronous callbacks: it is cleared when a reader decode or picture starts and set again when
 * a result arrives. startScan returns false until open has set up one of the back ends.
 */
package barcode;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.deviceapi.interfaces.IBarcodePhoto;
import com.rscja.deviceapi.interfaces.IBarcodePictureCallback;
import com.rscja.deviceapi.interfaces.IBarcodeVideoCallback;
import com.zebra.adc.decoder.BarCodeReader;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import config.Config;
import decoder.BarcodeDecoder;
import device.DeviceInfo;
import feedback.MonitorFactory;
import feedback.ScanFeedback;
import logging.Log2;
import vendor.mediatek.hardware.zebra.V1_0.BarCode;
import vendor.mediatek.hardware.zebra.V1_0.IZebraScanner;
import vendor.mediatek.hardware.zebra.V1_0.IZebraScannerCallback;

/**
 * Implements the BarcodeDecoder contract plus IBarcodePhoto for still pictures and video frames;
 * state lives in public fields that the nested callback classes read and write.
 */
public class ZebraDecoder extends BarcodeDecoder  implements IBarcodePhoto {

    /**
     * These static accessors take the instance explicitly; PictureCallback and VideoCallback call
     * getTag and getIdle from their callback methods.
     */
    public static String getTag()
    {
        return TAG;
    }

    public static AtomicBoolean getIdle(ZebraDecoder zebraDecoder) {
        return zebraDecoder.isIdle;
    }

    public static BarcodeDecoder.DecodeCallback2 getDecodeCallback(ZebraDecoder zebraDecoder) {
        return zebraDecoder.decodeCallback;
    }

    public static long getStartTime(ZebraDecoder zebraDecoder) {
        return zebraDecoder.startTime;
    }

    public static ScanFeedback getSoundPlayer(ZebraDecoder zebraDecoder) {
        return zebraDecoder.soundPlayer;
    }

    public static IBarcodePictureCallback getPictureCallback(ZebraDecoder zebraDecoder) {
        return zebraDecoder.pictureCallback;
    }

    public static IBarcodeVideoCallback getVideoCallback(ZebraDecoder zebraDecoder) {
        return zebraDecoder.videoCallback;
    }

    public static String TAG = "Zebra2DDecoder";
    /**
     * Built during class initialization before the static block below runs, so the instance and
     * its listener objects exist before any native library is loaded; getInstance returns this
     * same object every time.
     */
    public static ZebraDecoder INSTANCE = new ZebraDecoder();
    public BarCodeReader reader = null;
    public Context context;
    /**
     * True when no reader decode or picture is in progress; an AtomicBoolean because the callback
     * classes flip it without holding the lock that the synchronized methods use.
     */
    public AtomicBoolean isIdle = new AtomicBoolean(true);
    public BarcodeDecoder.DecodeCallback2 decodeCallback = null;
    public IBarcodePictureCallback pictureCallback = null;
    public IBarcodeVideoCallback videoCallback = null;
    public ZebraDecodeCallback barcodeListener = new ZebraDecodeCallback();
    public PictureCallback pictureListener = new PictureCallback();
    public VideoCallback videoListener = new VideoCallback();
    /**
     * startScan resets this before each decode, and callbacks subtract it from the arrival time to
     * get decodeTime: a start at 10000 ms and a result at 10350 ms gives 350.
     */
    public long startTime = System.currentTimeMillis();
    public ScanFeedback soundPlayer = null;
    /**
     * Set by open on API 29 and up; startScan, stopScan and close use it before falling back to
     * reader.
     */
    public IZebraScanner scanner = null;


    static {
        if (!Config.loadLibraries) {
            Log2.i(TAG, "不加载so");
        } else {
            Log2.i(TAG, "IAL  library");

            // The SE4850 model gets its own IAL and SDL builds; every other model loads the
            // default pair.
            if ("SE4850".equals(DeviceInfo.getModel())) {
                Log.d(TAG, "2D------------- library  IAL4850 being");
                System.loadLibrary("IAL4850");
                System.loadLibrary("SDL4850");
            } else {
                System.loadLibrary("IAL");
                System.loadLibrary("SDL");
            }

            // API 26 and up load barcodereader80 and older levels load barcodereader70; the API 28
            // branch differs from the API 26 branch only in its logging.
            if (Build.VERSION.SDK_INT >= 28) {
                Log2.i(TAG, "2D------------- library  barcodereader80 being");
                System.loadLibrary("barcodereader80");
                Log2.i(TAG, "2D------------- library  barcodereader80 end");
            } else if (Build.VERSION.SDK_INT >= 26) {
                System.loadLibrary("barcodereader80");
            } else {
                System.loadLibrary("barcodereader70");

            }
        }
    }

    public static ZebraDecoder getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true at once if already open and false for a null context. On success both back ends
     * finish the same way: soundPlayer started, isIdle set true, camera configured and the open
     * flag set, in that order.
     */
    @Override
    public synchronized boolean open(Context context) {
        Log.e(TAG, "---------open----------isOpen =" + isOpen());
        if (isOpen()) {
            Log2.i(TAG, "open() 扫描头已经打开!");
            return true;
        }

        Log2.i(TAG, "open()");

        if (context == null) {
            return false;
        }

        this.context = context;
        try {
            String TAG = this.TAG;
            int version = Build.VERSION.SDK_INT;
            Log.e(TAG, "android version is " + version);

            // Worked example: on API 29 cameraId is 1 and on API 30 or later it is 0; open
            // succeeds only when SDL_API_Open returns that same id.
            int cameraId = 0;
            if (Build.VERSION.SDK_INT >= 29) {
                if (scanner != null) {
                    // initNative must return 0 before SDL_API_Open is tried; any other value drops
                    // the service reference, so the next open goes through the getService branch.
                    if (scanner.initNative() != 0) {
                        Log.e(TAG, "iZebraScanner.initNative failed!");
                        scanner = null;
                        return false;
                    }

                    // A scanner kept from an earlier call is opened with the same id as a new one,
                    // and success is a return of that id.
                    cameraId = version == 29? 1: 0;
                    if (scanner.SDL_API_Open(cameraId) == cameraId) {
                        Log.e(TAG, "Zebra2Dsoft open success!");
                        scanner.setCallback(scannerCallback);

                        // The same four numeric parameters are written on both service paths; the
                        // reader path below writes three of them through reader.m.
                        scanner.SDL_API_SetNumParameter(764, 5);
                        scanner.SDL_API_SetNumParameter(765, 0);
                        scanner.SDL_API_SetNumParameter(138, 0);
                        scanner.SDL_API_SetNumParameter(136, 50);

                        // soundPlayer is created once and kept across close and open cycles; close
                        // only releases it, and each successful open starts it again.
                        if (soundPlayer == null)
                            soundPlayer = MonitorFactory.getInstance().create();

                        if (soundPlayer != null)
                            soundPlayer.start(context);

                        isIdle.set(true);
                        configureCamera(true);

                        Log.e(TAG, " power on success!");

                        setOpen(true);
                        return true;
                    } else {
                        scanner = null;
                        return false;
                    }
                } else {
                    try {
                        // Fetches the IZebraScanner service when none is held; if this or any
                        // later step throws, the catch below handles it.
                        scanner = IZebraScanner.getService(true);

                        if (scanner.initNative() != 0) {
                            Log.e(TAG, "iZebraScanner.initNative failed!");
                            scanner = null;
                            return false;
                        }

                        cameraId = version == 29? 1: 0;
                        Log.e(TAG, "Zebra2Dsoft cameraId = " + cameraId);
                        int openRet = scanner.SDL_API_Open(cameraId);
                        Log.e(TAG, "Zebra2Dsoft open = " + openRet);
                        if (openRet == cameraId) {
                            Log.e(TAG, "Zebra2Dsoft open success!");
                            scanner.setCallback(scannerCallback);

                            scanner.SDL_API_SetNumParameter(764, 5);
                            scanner.SDL_API_SetNumParameter(765, 0);
                            scanner.SDL_API_SetNumParameter(138, 0);
                            scanner.SDL_API_SetNumParameter(136, 50);

                            if (soundPlayer == null)
                                soundPlayer = MonitorFactory.getInstance().create();

                            if (soundPlayer != null)
                                soundPlayer.start(context);

                            isIdle.set(true);
                            configureCamera(true);

                            Log.e(TAG, "power on success!");

                            setOpen(true);
                            return true;
                        } else {
                            Log.e(TAG, "Zebra2Dsoft open failed!");
                            scanner = null;
                            return false;
                        }
                    } catch (Exception e) {
                        // An exception is logged and scanner is cleared here. Control then reaches
                        // the reader check below, which returns false because this path never sets reader.
                        Log.e(TAG, "---------open----------" + e);
                        scanner = null;
                    }
                }
            } else {
                // Picks the reader index from the count: 3 or more picks index 2, 2 picks index 1,
                // 1 picks index 0, and 0 leaves reader unchanged.
                int count = BarCodeReader.getNumberOfReaders();
                Log2.i(TAG, "[open] all bcr Number=" + count);
                if (count > 2) {
                    reader = BarCodeReader.i(2, context);
                } else if (count > 1) {
                    reader = BarCodeReader.i(1, context);
                } else if (count == 1) {
                    reader = BarCodeReader.i(0, context);
                }
            }
        } catch (Exception e) {
            // Exceptions from the outer API 29 branch or from the reader lookup end here and make
            // open return false.
            Log2.e(TAG, "open() Exception=" + e.toString());
            return false;

        }

        // Reached on API 28 and below and after the service path throws; in either case open
        // succeeds only if a reader is set.
        if (reader == null) {
            Log2.i(TAG, "open() fail   bcr == null");
            return false;
        }
        // barcodeListener is handed to the reader before its parameters are written; the
        // listener's a method receives the decode results.
        reader.l(barcodeListener);
        Log2.i(TAG, "-open() succ");
        reader.m(765, 0);
        reader.m(138, 0);
        reader.m(136, 50);
        reader.setDisplayOrientation(180);

        reader.enableAllCodeTypes();// 支持所有条码格式

        if (null == soundPlayer) {
            soundPlayer = MonitorFactory.getInstance().create();
        }
        if (null != soundPlayer) {
            soundPlayer.start(context);
        }

        isIdle.set(true);
        // Enables the ISP output only after the reader has been configured, mirroring the service
        // paths above.
        configureCamera(true);

        setOpen(true);
        return true;

    }

    /**
     * The camera-based engine needs the ISP's IMGO output on API 30 and up while the scanner is
     * open (as ChainwayDecoder sets it).
     */
    private void configureCamera(boolean open) {
        // Writes 1 on open and 0 on close; below API 30 nothing is written.
        if (Build.VERSION.SDK_INT >= 30) android.os.SystemProperties.set(
                "vendor.debug.feature.forceEnableIMGO", open ? "1" : "0");
    }

    /**
     * Clears the open flag first, then shuts down whichever back ends are present; both blocks run
     * if both scanner and reader are set. isIdle is left false until open sets it true again.
     */
    @Override
    public synchronized void close() {
        Log2.i(TAG, "close()");
        setOpen(false);

        if (scanner != null) {
            try {
                scanner.SDL_API_Close();
                scanner.deinitNative();
                scanner = null;

                isIdle.set(false);
                configureCamera(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (null != soundPlayer) {
                soundPlayer.release();
            }
        }

        if (reader != null) {
            Log2.i(TAG, "close() being");
            reader.j();
            reader = null;
            isIdle.set(false);

            configureCamera(false);
            if (null != soundPlayer) {
                soundPlayer.release();
            }

            Log2.i(TAG, "close() succ");
        } else {
            Log2.i(TAG, "close bcr == null");
        }
    }

    /**
     * The callback is read afresh for each result; while it is null, results are only logged.
     */
    @Override
    public void setDecodeCallback(BarcodeDecoder.DecodeCallback2 callback) {
        decodeCallback = callback;
    }

    /**
     * Binder callback registered with the service in open; onDecoding only logs, and
     * onDecodeComplete turns the BarCode into a BarcodeEntity.
     */
    public IZebraScannerCallback scannerCallback = new IZebraScannerCallback.Stub() {
        @Override
        public void onDecoding(BarCode barcode) {
            Log2.i(TAG,"[onDecoding]---currentThreadId= "+Thread.currentThread().getId());
        }

        @Override
        public void onDecodeComplete(BarCode barcode) {
            Log2.i(TAG,"[onDecodeComplete]--currentThreadId= "+Thread.currentThread().getId());
            Log.e(TAG, "------onDecodeComplete---barcode"+barcode.toString());
            Log2.i(TAG, "onDecodeComplete()");
            long currentTime = System.currentTimeMillis();
            // Idle is restored for every outcome, including the cancel and failure codes.
            isIdle.set(true);

            if ( barcode.length == 0) {
                // not decode the barcode..
                if (soundPlayer != null)
                    soundPlayer.playFail();
                Log2.d(TAG,"onDecodeComplete() DECODE_STATUS_NONE");
            } else if( barcode.length == -1 ) {//cancel
                Log2.d(TAG,"onDecodeComplete() DECODE_STATUS_CANCELED");
            }else if( barcode.length == -2 ) {//multi decode fail
                Log2.d(TAG,"onDecodeComplete() DECODE_STATUS_FAILURE");
            } else if( barcode.length == -3 ) {//more
                Log2.d(TAG,"onDecodeComplete() DECODE_STATUS_MULTI_DEC_COUNT ");
            } if( barcode.length == -4 ) { //timeout
                Log2.d(TAG,"onDecodeComplete() DECODE_STATUS_TIMEOUT");
            } else {
                if (decodeCallback != null) {
                    int decodeTime = (int) (currentTime - startTime);
                    // Only the first length bytes of value hold data: a length of 5 copies
                    // value[0] through value[4] even if the array is longer. The text form is
                    // decoded with the platform default charset.
                    if (barcode.length > 0) {
                        byte[] data = Arrays.copyOf(barcode.value, barcode.length);
                        if (Log2.isDebugEnabled()) {
                            Log2.d(TAG, "onDecodeComplete success decodeTime=" + decodeTime + " symbology="
                                    + barcode.symbology );
                            Log2.d(TAG, "onDecodeComplete success barcodeData="
                                    + new String(data));
                        }

                        if (soundPlayer != null)
                            soundPlayer.playSuccess();

                        BarcodeEntity result = new BarcodeEntity();
                        result.setBarcodeBytesData(data);
                        result.setBarcodeData(new String(data, 0, data.length));
                        result.setDecodeTime(decodeTime);
                        // Result code 1 marks a successful decode; the two-argument constructor
                        // used in the branch below builds a result with code 0.
                        result.setResultCode(1);
                        result.setBarcodeSymbology(barcode.symbology);

                        decodeCallback.onDecodeComplete(result);
                    } else {
                        Log2.d(TAG, "onDecodeComplete timeout decodeTime=" + decodeTime
                                + " symbology=" + barcode.symbology
                        );

                       if (soundPlayer != null)
                            soundPlayer.playFail();
                        BarcodeEntity result = new BarcodeEntity(
                                0,// 超时
                                decodeTime);
                        decodeCallback.onDecodeComplete(result);
                    }
                } else {
                    Log2.d(TAG, "onDecodeComplete == null");
                }
            }
        }
    };
    /**
     * Result listener given to the BarCodeReader in open. Its a method maps length to an outcome:
     * a positive length is data with result code 1, 0 gives code 0, -1 gives -1, -3 is only
     * logged, and any other negative value gives -2.
     */
    public class ZebraDecodeCallback implements BarCodeReader.c_2 {

        @Override
        public void a(int symbology, int length, byte[] value,
                      BarCodeReader reader) {
            Log.e(TAG,"ZebraDecodeCallback-----onDecodeComplete---length ="+length+",symbology="+symbology);
            Log2.d(TAG, "onDecodeComplete()");
            // Set before any branch runs, so a later startScan can proceed even when no decode
            // callback is registered.
            isIdle.set(true);

            if( length == -3 ) {//more
                Log2.d(TAG,"onDecodeComplete() DECODE_STATUS_MULTI_DEC_COUNT ");
            } else {
                if (decodeCallback != null) {
                    int decodeTime = (int) (System.currentTimeMillis() - startTime);
                    if (length > 0) {
                        byte[] data = Arrays.copyOf(value, length);
                        if (Log2.isDebugEnabled()) {
                            Log2.d(TAG, "onDecodeComplete success decodeTime=" + decodeTime + " symbology="
                                    + symbology );
                            Log2.d(TAG, "onDecodeComplete success barcodeData="
                                    + new String(data));
                        }
                        // Only the success path plays a sound in this listener; timeout, cancel
                        // and failure results are silent here.
                        if (null != soundPlayer) {
                            soundPlayer.playSuccess();
                        }

                        BarcodeEntity result = new BarcodeEntity();
                        result.setBarcodeBytesData(data);
                        result.setBarcodeData(new String(data, 0, data.length));
                        result.setDecodeTime(decodeTime);
                        result.setResultCode(1);
                        result.setBarcodeSymbology(symbology);

                        decodeCallback.onDecodeComplete(result);
                    } else if (length == 0) {
                        Log2.d(TAG, "onDecodeComplete timeout decodeTime=" + decodeTime
                                + " symbology=" + symbology
                        );

                        BarcodeEntity result = new BarcodeEntity(
                                0,// 超时
                                decodeTime);
                        decodeCallback.onDecodeComplete(result);
                    } else if (length == -1) {
                        Log2.d(TAG, "onDecodeComplete cancel decodeTime=" + decodeTime
                                + " symbology=" + symbology
                        );

                        BarcodeEntity result = new BarcodeEntity(
                                -1,// 取消
                                decodeTime);
                        decodeCallback.onDecodeComplete(result);
                    } else {
                        Log2.d(TAG, "onDecodeComplete faile decodeTime=" + decodeTime + " symbology=" + symbology);
                        BarcodeEntity result = new BarcodeEntity(
                                -2,
                                decodeTime);
                        decodeCallback.onDecodeComplete(result);
                    }
                } else {
                    Log2.d(TAG, "onDecodeComplete == null");
                }
            }
        }

        /**
         * Left empty, so anything delivered through b is dropped.
         */
        @Override
        public void b(int symbology, int length, byte[] value,
                      BarCodeReader reader) {

        }
    }

    /**
     * Only the reader back end supports a preview; with the service back end reader is null and
     * the call is just logged. The call is also ignored while isIdle is false, meaning during a
     * reader decode or picture.
     */
    @Override
    public void setPreviewDisplay(Surface holder) {
        if (reader != null) {
            if (isIdle.get()) {
                reader.o(holder);
            } else {
                Log2.d(TAG, "setPreviewDisplay()  isIdle.get()==false");
            }
        } else {
            Log2.d(TAG, "setPreviewDisplay()  bcr ==null");
        }
    }

    /**
     * Uses the same guards as setPreviewDisplay: a reader must exist and no reader decode or
     * picture may be running.
     */
    @Override
    public void startPreview() {
        if (reader != null) {
            if (isIdle.get()) {
                reader.p();
            } else {
                Log2.d(TAG, "takePicture()  isIdle.get()==false");
            }
        } else {
            Log2.d(TAG, "stopPreview()  bcr ==null");
        }
    }

    /**
     * The service path does not touch isIdle and reports true as soon as SDL_API_StartDecode
     * returns. If that call throws, control falls through to the reader path, which returns false
     * when reader is null.
     */
    @Override
    public synchronized boolean startScan() {
        Log2.i(TAG, "-startScan()");

        if (scanner != null){

            try {
                // startTime is reset before the engine is started so that decodeTime covers the
                // full engine run.
                startTime = System.currentTimeMillis();
                scanner.SDL_API_StartDecode();
                return true;
            } catch (Exception e) {
                // fall back to the BarCodeReader path
            }
        }

        if (reader != null) {

            // Rejects overlapping reader scans: isIdle is cleared before startDecode, and a
            // non-zero return sets it back so a failed start does not block the next call.
            if (isIdle.get()) {
                isIdle.set(false);

                Log2.d(TAG, "moto scan()");
                startTime = System.currentTimeMillis();
                int result = reader.startDecode();
                Log2.i(TAG, "startScan()  reuslt="+result);
                if (result == 0) {
                    return true;
                } else {
                    Log2.d(TAG, "moto scan() fail");
                    isIdle.set(true);
                }

            } else {
                Log2.i(TAG, "startScan()  isIdle.get()=" + isIdle.get());
            }
        } else {
            Log2.i(TAG, "startScan()  bcr==null");
        }
        return false;
    }

    /**
     * Stops the service decode when the service is present and returns; only when the service is
     * null or its call throws does it stop the reader.
     */
    @Override
    public synchronized void stopScan() {

        Log2.i(TAG, "stopScan()");

        if (scanner != null){
            try {
                scanner.SDL_API_StopDecode();
                return;
            } catch (Exception e) {
                // fall back to the BarCodeReader path
            }
        }

        if (reader != null) {
            Log2.d(TAG, "bcr.stopDecode()");
            reader.stopDecode();
            // The flag is restored right away instead of waiting for the listener, so a new scan
            // can start immediately after stopping.
            isIdle.set(true);
        } else {
            Log2.i(TAG, "stopScan()  bcr==null");
        }
    }

    /**
     * Same guards as startPreview: ignored when there is no reader or while isIdle is false.
     */
    @Override
    public void stopPreview() {
        if (reader != null) {
            if (isIdle.get()) {
                reader.stopPreview();
            } else {
                Log2.d(TAG, "takePicture()  isIdle.get()==false");
            }
        } else {
            Log2.d(TAG, "stopPreview()  bcr ==null");
        }

    }

    /**
     * Claims the idle flag for the length of the capture, and PictureCallback sets it back when
     * the picture arrives. The given callback replaces any earlier one; no capture starts while a
     * decode or another picture is running.
     */
    @Override
    public void takePicture(IBarcodePictureCallback picCallback) {
        if (reader != null) {
            if (isIdle.get()) {
                isIdle.set(false);
                pictureCallback = picCallback;
                reader.r(pictureListener);
            } else {
                Log2.d(TAG, "takePicture()  isIdle.get()==false");
            }
        } else {
            Log2.d(TAG, "takePicture()  bcr ==null");
        }
    }

    /**
     * Listener handed to reader.r by takePicture. It restores isIdle before forwarding the
     * picture, so the caller's callback can start another capture or scan straight away.
     */
    public class PictureCallback implements BarCodeReader.h_2 {

        @Override
        public void a(int format, int width, int height, byte[] data,
                      BarCodeReader bcr) {
            Log2.d(getTag(), "onPictureTaken()  format =" + format);
            getIdle(ZebraDecoder.this).set(true);
            if (pictureCallback != null) {
                pictureCallback.onPictureTaken(format, width, height, data);
            }
        }

    }

    /**
     * Listener handed to reader.q by startVideo; it forwards each frame to videoCallback and never
     * touches isIdle, so a scan can start while frames are arriving.
     */
    public class VideoCallback implements BarCodeReader.j_2 {

        @Override
        public void a(int format, int width, int height, byte[] data,
                      BarCodeReader bcr) {
            Log2.d(getTag(), "onVideoFrame()  format =" + format);

            if (videoCallback != null) {
                videoCallback.onVideoFrame(format, width, height, data);
            }

        }

    }

    /**
     * Starts frame delivery only when a reader exists and is idle, and replaces any earlier video
     * callback; frames keep going to the newest callback.
     */
    @Override
    public void startVideo(IBarcodeVideoCallback vediocallback) {
        if (reader != null) {
            if (isIdle.get()) {
                videoCallback = vediocallback;
                reader.q(videoListener);
            } else {
                Log2.d(TAG, "startVideo()  isIdle.get()==false");
            }
        } else {
            Log2.d(TAG, "startVideo()  bcr ==null");
        }
    }

}
