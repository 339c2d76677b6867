/*
 * Wraps a Zebra BarCodeReader as a soft decoder. A static initializer loads the native libraries,
 * open picks a camera and configures the reader, and the scan, picture, video and preview calls
 * are forwarded to that reader. A shared idle flag is cleared when a decode or picture starts and
 * is set again by the listener callbacks; most actions are skipped while it is false. Decode
 * results return through DecodeListener, which turns the raw result code and bytes into a
 * BarcodeEntity for the registered DecodeCallback2. Nothing reaches the reader until open
 * succeeds, and close releases the reader and the feedback helper.
 */
package app.zebra;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.deviceapi.interfaces.IBarcodePhoto;
import com.rscja.deviceapi.interfaces.IBarcodePictureCallback;
import com.rscja.deviceapi.interfaces.IBarcodeVideoCallback;
import com.rscja.deviceapi.interfaces.IZebra2DSoftDecoder;
import com.zebra.adc.decoder.BarCodeReader;

import config.Config;
import decoder.BarcodeDecoder;
import device.DeviceInfo;
import logging.Log2;
import feedback.ScanFeedback;
import feedback.MonitorFactory;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class Zebra2DDecoder2 extends BarcodeDecoder implements IBarcodePhoto, IZebra2DSoftDecoder {
    public static String TAG = "Zebra2DDecoder";
    /**
     * Created when the class is initialized, ahead of the static block below, because static
     * initializers run in source order.
     */
    public static Zebra2DDecoder2 INSTANCE = new Zebra2DDecoder2();

    public static Zebra2DDecoder2 getInstance() {
        return INSTANCE;
    }

    // Loads the native decoder libraries matching the scan engine and the Android version.
    static {
        // When Config.loadLibraries is false, no loadLibrary call is made at all. Otherwise an
        // engine library pair is loaded first, then one reader library chosen by SDK level.
        if (Config.loadLibraries) {
            Log2.info(TAG, "IAL  library");
            // SE4850 gets its own pair. SE4750 depends on the engine type: DP uses its own pair
            // and any other type uses the generic IAL/SDL pair, which is also the fallback for
            // every other engine.
            if ("SE4850".equals(DeviceInfo.getScanEngine())) {
                Log.d(TAG, "2D------------- library  IAL4850 being");
                System.loadLibrary("IAL4850");
                System.loadLibrary("SDL4850");

            } else if ("SE4750".equals(DeviceInfo.getScanEngine())) {
                if ("DP".equals(DeviceInfo.getScanEngineType())) {
                    Log2.info(TAG, "2D------------- library  4750 dp");
                    System.loadLibrary("SDL4750DP");
                    System.loadLibrary("IAL4750DP");
                } else {
                    Log2.info(TAG, "2D------------- library  4750 sr、mr");
                    System.loadLibrary("IAL");
                    System.loadLibrary("SDL");
                }

            } else {
                System.loadLibrary("IAL");
                System.loadLibrary("SDL");
            }


            // Example: SDK 30 or above loads barcodereaderCam2. SDK 26 through 29 loads
            // barcodereader80, and the 28 branch differs from the 26 branch only in logging.
            // Anything below 26 loads barcodereader70.
            if (Build.VERSION.SDK_INT > 29) {
                Log2.info(TAG, "2D------------- library  barcodereaderCam2 being");
                System.loadLibrary("barcodereaderCam2");
                Log2.info(TAG, "2D------------- library  barcodereaderCam2 end");

            } else if (Build.VERSION.SDK_INT >= 28) {
                Log2.info(TAG, "2D------------- library  barcodereader80 being");
                System.loadLibrary("barcodereader80");
                Log2.info(TAG, "2D------------- library  barcodereader80 end");
            } else if (Build.VERSION.SDK_INT >= 26) {
                System.loadLibrary("barcodereader80");
            } else {
                System.loadLibrary("barcodereader70");
            }
        } else {
            Log2.info(TAG, "不加载so");
        }
    }

    /**
     * Null whenever the decoder is closed. Every forwarding method checks it and returns a failure
     * value or logs instead of calling through.
     */
    public BarCodeReader reader = null;
    /**
     * True when no decode or picture is in progress. It is cleared by startScan and takePicture.
     * It is set again by the decode and picture listeners, by stopScan, by open and by a failed
     * startDecode. close leaves it false until the next open.
     */
    public AtomicBoolean idle = new AtomicBoolean(true);
    /**
     * Receives results from DecodeListener; while null, completed decodes are only logged.
     */
    public DecodeCallback2 decodeCallback = null;
    public IBarcodePictureCallback pictureCallback = null;
    public IBarcodeVideoCallback videoCallback = null;
    /**
     * The listeners are inner classes so they can reach this instance's idle flag, callbacks and
     * decodeStartTime.
     */
    public DecodeListener decodeListener = new DecodeListener();
    public PictureListener pictureListener = new PictureListener();
    public VideoFrameListener videoListener = new VideoFrameListener();

    public Context context;
    /**
     * Reset by startScan; DecodeListener subtracts it from the completion time. For example, 1000
     * ms at start and 1450 ms at completion give a decode time of 450.
     */
    public long decodeStartTime = System.currentTimeMillis();
    /**
     * Feedback helper created on the first successful open, started on every open, released on
     * close and asked to play a success cue for each decoded barcode.
     */
    public ScanFeedback helper = null;

    /**
     * Only logs if already closed. The helper is released but the field is kept, so the next open
     * starts the same helper object again.
     */
    @Override
    public synchronized void close() {
        Log2.info(TAG, "close()");
        if (reader != null) {
            Log2.info(TAG, "close() being");
            reader.j();
            reader = null;
            idle.set(false);
            setOpen(false);

            if (helper != null) {
                helper.release();
            }

            Log2.info(TAG, "close() succ");
        } else {
            Log2.info(TAG, "close bcr == null");
        }
    }

    /**
     * Returns -1 without a reader, otherwise the reader's own FWUpdate result.
     */
    @Override
    public int fWUpdate(String fileName, boolean bContSaved, boolean isNeedReboot) {
        if (reader == null) return -1;
        return reader.FWUpdate(fileName, bContSaved, isNeedReboot);
    }

    @Override
    public void getLastDecImage(ImageCallback imageCallback) {
        if (reader != null) {
            // If parameter 905 reads 0, it is set to 1 before the image is fetched.
            if (getNumParameter(905) == 0) {
                setParameter(905, 1);
            }

            byte[] data = reader.getLastDecImage();
            if (data != null) {
                Log2.debug(TAG, "getLastDecImage()  data.lenng =" + data.length);
                if (data.length > 0 && imageCallback != null) {
                    imageCallback.onImage(data);
                    return;
                }
            } else {
                Log2.debug(TAG, "getLastDecImage()  data = null");
            }
        }
        // Reached when the reader is null or the data is null or empty. A non-null callback
        // therefore gets exactly one call, with null meaning no image.
        if (imageCallback != null) {
            imageCallback.onImage(null);
        }
    }

    /**
     * Returns -1 when no reader is open, without contacting anything.
     */
    @Override
    public int getNumParameter(int paramNum) {
        Log2.debug(TAG, "getNumParameter  paramNum=" + paramNum);
        if (reader != null) {
            int value = reader.getNumParameter(paramNum);
            Log2.debug(TAG, "getNumParameter  value=" + value);
            return value;
        } else {
            return -1;
        }

    }

    /**
     * A closed reader yields the string "-1", matching the numeric getter's failure value.
     */
    @Override
    public String getStrParameter(int paramNum) {
        Log2.debug(TAG, "getNumParameter  paramNum=" + paramNum);
        if (reader != null) {
            String value = reader.getStrParameter(paramNum);
            Log2.debug(TAG, "getNumParameter  value=" + value);
            return value;
        } else {
            return "-1";
        }
    }

    /**
     * Returns an empty string when closed, unlike getStrParameter.
     */
    @Override
    public String getStrProperty(int propNum) {
        Log2.debug(TAG, "getStrProperty() propNum=" + propNum);
        if (reader == null) return "";
        return reader.getStrProperty(propNum);
    }

    /**
     * Returns true at once if already open. Returns false for a null context, an exception while
     * creating the reader, or no camera.
     */
    @Override
    public synchronized boolean open(Context context) {
        if (isOpen()) {
            Log2.info(TAG, "open() 扫描头已经打开!");
            return true;
        }
        Log2.info(TAG, "open()");
        if (context == null) {
            return false;
        }
        this.context = context;

        int sdk_int;
        try {
            sdk_int = Build.VERSION.SDK_INT;
            // The camera count chooses the index passed to BarCodeReader.i. Three or more cameras
            // give 2, exactly two give 1, and one gives 0. Zero cameras leave reader null, so open
            // fails below.
            int numberOfCameras = Camera.getNumberOfCameras();
            Log2.info(TAG, "[open] all bcr Number1=" + numberOfCameras);
            if (numberOfCameras > 2) {
                reader = BarCodeReader.i(2, context);
            } else if (numberOfCameras > 1) {
                reader = BarCodeReader.i(1, context);
            } else if (numberOfCameras == 1) {
                reader = BarCodeReader.i(0, context);
            }
        } catch (Exception e) {
            Log2.error(TAG, "open() Exception=" + e.toString());
            return false;
        }
        if (reader != null) {

            // decodeListener is handed over once per open. The picture and video listeners are
            // passed later, with each request.
            reader.l(decodeListener);

            // Android 11 and later need engine specific preview size and parameters.
            if (sdk_int > 29) {
                Log2.info(TAG, "11 设置特殊参数");
                BarCodeReader.g_2 hints = reader.h();

                // SE4710 and SE4850 get 1360 by 800 and SE4750 gets 1360 by 960. No size call is
                // made for other engines.
                if ("SE4710".equals(DeviceInfo.getScanEngine()) || "SE4850".equals(DeviceInfo.getScanEngine())) {
                    hints.b(1360, 800);

                } else if ("SE4750".equals(DeviceInfo.getScanEngine())) {
                    hints.b(1360, 960);
                }


                // These six fixed values are written on this path only. Their return codes are
                // ignored, so a rejected value does not make open fail.
                reader.m(8600, 37);
                reader.m(8601, 1760);
                reader.m(1895, 1);
                reader.m(1896, 20);
                reader.m(1894, 1);
                reader.m(765, 0);

            }

            Log2.info(TAG, "open() succ");
            // The helper is created once and reused across reopenings. If the factory returns
            // null, feedback is simply skipped.
            if (helper == null) {
                helper = MonitorFactory.getInstance().create();
            }

            if (helper != null) {
                helper.start(context);
            }


            // Marks the reader ready for scans; close clears both flags again.
            this.idle.set(true);
            setOpen(true);

        } else {
            Log2.info(TAG, "open() fail   bcr == null");
            return false;
        }

        return true;
    }

    /**
     * Needs no open reader, since it calls a static method of BarCodeReader.
     */
    @Override
    public void setBackgroundThreadCallback(boolean b) {
        BarCodeReader.k(b);
    }

    @Override
    public void setDecodeCallback(DecodeCallback2 decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    /**
     * Zero from the reader counts as success. Any other code, or a closed reader, returns false.
     */
    @Override
    public synchronized boolean setParameter(int paramNum, int paramVal) {
        Log2.debug(TAG, "setParameter  paramNum=" + paramNum + "  paramVal=" + paramVal);
        if (reader != null) {
            int success = reader.m(paramNum, paramVal);
            if (success == 0) {
                Log2.debug(TAG, "setParameter()  success");
                return true;
            } else {
                Log2.debug(TAG, "setParameter()  fail");
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void setPreviewDisplay(Surface surface) {
        if (reader != null) {
            // Preview calls are ignored while a decode or picture is in progress, since idle is
            // false then.
            if (idle.get()) {
                reader.o(surface);
            } else {
                Log2.debug(TAG, "setPreviewDisplay()  isIdle.get()==false");
            }
        } else {
            Log2.debug(TAG, "setPreviewDisplay()  bcr ==null");
        }
    }

    @Override
    public void setTimeOut(int timeout) {
        Log2.debug(TAG, "setTimeOut() timeOut= " + timeout);
        // Only 1 to 10 is accepted, and the check throws even when the reader is closed. A valid
        // value is sent as parameter 136 multiplied by ten, so 3 becomes 30, and only while idle.
        if (timeout < 1 || timeout > 10) {
            throw new IllegalArgumentException("invalid argument!");
        }
        if (reader != null) {
            if (idle.get()) {
                reader.m(136, timeout * 10);
            }
        }
    }

    /**
     * Passes 7 to startHandsFreeDecode, and a return of 0 means success. idle is not touched here,
     * so hands-free mode does not make startScan refuse.
     */
    @Override
    public boolean startHandsFree() {
        Log2.debug(TAG, "startHandsFree()");
        if (reader != null) {

            int ret = reader.startHandsFreeDecode(7);
            Log2.debug(TAG, "startHandsFree ret= " + ret);
            return ret == 0;
        }
        return false;
    }

    @Override
    public void startPreview() {
        if (reader != null) {
            if (idle.get()) {
                reader.p();
            } else {
                Log2.debug(TAG, "takePicture()  isIdle.get()==false");
            }
        } else {
            Log2.debug(TAG, "stopPreview()  bcr ==null");
        }
    }

    /**
     * Only one decode runs at a time. The idle check and clear happen under this object's lock,
     * and the listener or stopScan sets idle back.
     */
    @Override
    public synchronized boolean startScan() {
        Log2.info(TAG, "startScan()");
        if (reader != null) {
            if (idle.get()) {
                idle.set(false);
                Log2.debug(TAG, "moto scan()");
                decodeStartTime = System.currentTimeMillis();

                int result = reader.startDecode();
                Log2.info(TAG, "startScan()  reuslt=" + result);
                if (result == 0) {
                    return true;
                } else {
                    Log2.debug(TAG, "moto scan() fail");
                    // A nonzero result from startDecode restores idle, so the next startScan is
                    // not refused.
                    idle.set(true);
                    return false;
                }
            } else {
                Log2.info(TAG, "startScan()  isIdle.get()=" + idle.get());
            }
        } else {
            Log2.info(TAG, "startScan()  bcr==null");
        }
        return false;
    }

    @Override
    public void startVideo(IBarcodeVideoCallback callback) {
        if (reader != null) {
            if (idle.get()) {
                // The callback is stored before the listener is passed, so the first frame already
                // finds it. Video leaves idle true, so a scan can still start.
                videoCallback = callback;
                reader.q(videoListener);
            } else {
                Log2.debug(TAG, "startVideo()  isIdle.get()==false");
            }
        } else {
            Log2.debug(TAG, "startVideo()  bcr ==null");
        }
    }

    @Override
    public boolean stopHandsFree() {
        Log2.debug(TAG, "stopHandsFree()");
        if (reader == null) return false;
        // Ends hands-free mode by writing 0 to parameter 138; a return of 0 counts as success.
        int ret = reader.m(138, 0);
        Log2.debug(TAG, "stopHandsFree ret= " + ret);

        return ret == 0;
    }

    @Override
    public void stopPreview() {
        if (reader != null) {
            if (idle.get()) {
                reader.stopPreview();
            } else {
                Log2.debug(TAG, "takePicture()  isIdle.get()==false");
            }
        } else {
            Log2.debug(TAG, "stopPreview()  bcr ==null");
        }
    }

    @Override
    public synchronized void stopScan() {
        Log2.info(TAG, "stopScan()");
        if (reader != null) {
            Log2.debug(TAG, "bcr.stopDecode()");
            reader.stopDecode();
            // idle is set here as well as in DecodeListener, so a stop frees the decoder even if
            // no completion callback arrives.
            idle.set(true);
        } else {
            Log2.info(TAG, "stopScan()  bcr==null");
        }

    }

    @Override
    public void takePicture(IBarcodePictureCallback callback) {
        if (reader != null) {
            if (idle.get()) {
                // idle stays false until PictureListener runs. Meanwhile scans, preview changes
                // and further pictures are refused.
                idle.set(false);
                pictureCallback = callback;
                reader.r(pictureListener);
            } else {
                Log2.debug(TAG, "takePicture()  isIdle.get()==false");
            }
        } else {
            Log2.debug(TAG, "takePicture()  bcr ==null");
        }
    }

    /**
     * String counterpart of the numeric setParameter: a zero return means success, and a closed
     * reader gives false.
     */
    @Override
    public boolean setParameter(int paramNum, String paramVal) {
        Log2.debug(TAG, "setParameter  paramNum=" + paramNum + "  paramVal=" + paramVal);
        if (reader != null) {
            int success = reader.n(paramNum, paramVal);
            if (success == 0) {
                Log2.debug(TAG, "setParameter()  success");
                return true;
            } else {
                Log2.debug(TAG, "setParameter()  fail");
                return false;
            }
        } else {
            return false;
        }
    }


    public class DecodeListener implements BarCodeReader.c_2 {

        /**
         * Raw result codes are mapped as follows. A positive value is the barcode length and
         * yields result code 1. 0 stays 0 (timeout), -1 stays -1 (cancel) and -3 is dropped. Any
         * other negative value becomes -2.
         */
        @Override
        public void a(int symbology, int resultCode, byte[] barcodeData, BarCodeReader reader) {
            Log2.debug(TAG, "onDecodeComplete()");
            // idle is freed before the -3 early return, so even a status-only callback lets the
            // next scan start.
            idle.set(true);

            // -3: multi decode count status, no result to report
            if (resultCode == -3) {
                Log2.debug(TAG, "onDecodeComplete() DECODE_STATUS_MULTI_DEC_COUNT ");
                return;
            }

            if (decodeCallback != null) {
                // Elapsed milliseconds since the last startScan, narrowed to int.
                int deocdeTime = (int) (System.currentTimeMillis() - decodeStartTime);

                if (resultCode > 0) {
                    // Only the first resultCode bytes are valid: a result code of 12 keeps bytes 0
                    // to 11 of the buffer.
                    byte[] resultBytes = Arrays.copyOf(barcodeData, resultCode);
                    if (Log2.isDebug()) {
                        Log2.debug(TAG, "onDecodeComplete success decodeTime=" + deocdeTime + " symbology=" + symbology);
                        // The decoded text is logged only in debug mode, using the platform
                        // default charset, as the entity text below does.
                        Log2.debug(TAG, "onDecodeComplete success barcodeData=" + new String(resultBytes));
                    }
                    if (helper != null) {
                        helper.playSuccess();
                    }

                    BarcodeEntity decodeResult = new BarcodeEntity();
                    decodeResult.setBarcodeBytesData(resultBytes);
                    decodeResult.setBarcodeData(new String(resultBytes, 0, resultBytes.length));
                    decodeResult.setDecodeTime(deocdeTime);
                    // Every positive raw length is reported as result code 1, and the actual
                    // length lives in the byte array.
                    decodeResult.setResultCode(1);
                    decodeResult.setBarcodeSymbology(symbology);
                    decodeCallback.onDecodeComplete(decodeResult);
                } else if (resultCode == 0) {
                    Log2.debug(TAG, "onDecodeComplete timeout decodeTime=" + deocdeTime + " symbology=" + symbology);
                    BarcodeEntity decodeResult = new BarcodeEntity(0, deocdeTime);
                    decodeCallback.onDecodeComplete(decodeResult);
                } else if (resultCode == -1) {
                    Log2.debug(TAG, "onDecodeComplete cancel decodeTime=" + deocdeTime + " symbology=" + symbology);
                    BarcodeEntity decodeResult = new BarcodeEntity(-1, deocdeTime);
                    decodeCallback.onDecodeComplete(decodeResult);
                } else {
                    Log2.debug(TAG, "onDecodeComplete faile decodeTime=" + deocdeTime + " symbology=" + symbology);
                    BarcodeEntity decodeResult = new BarcodeEntity(-2, deocdeTime);
                    decodeCallback.onDecodeComplete(decodeResult);
                }
            } else {
                Log2.debug(TAG, "onDecodeComplete == null");
            }
        }

        /**
         * Event callbacks from the reader are ignored.
         */
        @Override
        public void b(int event, int info, byte[] data, BarCodeReader reader) {
        }

    }


    public class PictureListener implements BarCodeReader.h_2 {
        @Override
        public void a(int format, int width, int height, byte[] data, BarCodeReader reader) {
            Log2.debug(TAG, "onPictureTaken()  format =" + format);
            // Frees the decoder that takePicture marked busy before the callback runs, so the
            // callback may start another action.
            idle.set(true);
            if (pictureCallback != null) {
                pictureCallback.onPictureTaken(format, width, height, data);
            }
        }
    }

    public class VideoFrameListener implements BarCodeReader.j_2 {

        @Override
        public void a(int format, int width, int height, byte[] data, BarCodeReader reader) {
            Log2.debug(TAG, "onVideoFrame()  format =" + format);
            // Frames are forwarded without touching idle, to whichever callback the latest
            // startVideo stored.
            if (videoCallback != null) {
                videoCallback.onVideoFrame(format, width, height, data);
            }
        }
    }

}
