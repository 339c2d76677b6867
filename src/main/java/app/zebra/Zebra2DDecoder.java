/*
 * Wraps a native 2D barcode reader behind the BarcodeDecoder and soft-decoder interfaces. open
 * picks a camera index, creates the reader, applies engine-specific settings on newer Android and
 * starts a feedback helper; after that, scans, pictures, video frames and parameter reads and
 * writes are forwarded to the reader. Results come back asynchronously through inner listener
 * objects. The decode listener unpacks plain, structured (181) and multi-part (153) payloads and
 * hands barcodes to dispatchBarcode, which plays feedback and calls the registered
 * DecodeCallback2. A shared idle flag gates operations, so a new scan, picture, preview change or
 * timeout is refused while one is pending.
 */
package app.zebra;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class Zebra2DDecoder extends BarcodeDecoder implements IBarcodePhoto, IZebra2DSoftDecoder {

    /**
     * Null until open succeeds and set back to null by close. Nearly every method checks it first
     * and returns a default or logs when it is null.
     */
    public BarCodeReader reader = null;

    public static String logTag = "Zebra2DSoftDecoder_Qcom_android11";
    /**
     * Created during class initialization before the static block below runs, because static
     * initializers execute in textual order. The instance field initializers only create plain
     * objects and do not touch reader.
     */
    public static Zebra2DDecoder instance = new Zebra2DDecoder();
    public Context context;
    /**
     * True while no scan or picture is pending. startScan and takePicture clear it; the decode and
     * picture listeners, stopScan and open set it back. close clears it, so idle-gated calls are
     * refused after closing.
     */
    public AtomicBoolean idle = new AtomicBoolean(true );
    public BarcodeDecoder.DecodeCallback2 decodeCallback = null;
    public IBarcodePictureCallback pictureCallback = null;
    public IBarcodeVideoCallback videoCallback = null;
    public DecodeListener decodeListener = new DecodeListener();
    public PictureCallback pictureListener = new PictureCallback();
    public VideoCallback videoListener = new VideoCallback();

    public ScanFeedback helper = null;


    /**
     * Stamped by startScan and subtracted from the current time in the decode listener to give the
     * decodeTime passed to callbacks.
     */
    public long decodeStartTime = System.currentTimeMillis();

    public static Zebra2DDecoder getInstance() {
        return instance;
    }

    public static String getLogTag() {
        return logTag;
    }

    static {
        // Library loading is skipped entirely when Config.loadLibraries is false. Otherwise an
        // SE4750 engine of type DP loads SDL4750DP before IAL4750DP, while every other engine
        // loads IAL before SDL, and barcodereaderCam2 is loaded last in both cases.
        boolean isLoadLibrary = Config.loadLibraries;

        if (isLoadLibrary) {
            Log2.info(logTag, "IAL  library");
            if ("SE4750".equals(DeviceInfo.getScanEngine())) {
                if ("DP".equals(DeviceInfo.getScanEngineType())) {
                    Log2.info(logTag, "2D------------- library  4750 dp");
                    System.loadLibrary("SDL4750DP");
                    System.loadLibrary("IAL4750DP");
                } else {
                    Log2.info(logTag, "2D------------- library  4750 sr、mr");
                    System.loadLibrary("IAL");
                    System.loadLibrary("SDL");
                }
            } else {
                System.loadLibrary("IAL");
                System.loadLibrary("SDL");
            }
            System.loadLibrary("barcodereaderCam2");
        } else {
            Log2.info(logTag, "不加载so");
        }
    }

    @Override
    public void setBackgroundThreadCallback(boolean bconfig) {
        BarCodeReader.k(bconfig);
    }

    /**
     * Returns true at once if already open. The reader index depends on the camera count: three or
     * more cameras give index 2, two give 1 and one gives 0. With no cameras no branch assigns
     * reader. Any exception while counting cameras or creating the reader returns false.
     */
    @Override
    public synchronized boolean open(Context context) {
        if (isOpen()) {
            Log2.info(logTag, "open() 扫描头已经打开!");
            return true;
        }
        Log2.info(logTag, "open()");
        if (context == null) {
            return false;
        }

        int version = 0;

        this.context = context;
        try {
            version = Build.VERSION.SDK_INT;

            int nCameras = Camera.getNumberOfCameras();
            Log2.info(logTag, "[open] all bcr Number1=" + nCameras);
            if (nCameras > 2) {
                reader = BarCodeReader.i(2, context);
            } else if (nCameras > 1) {
                reader = BarCodeReader.i(1, context);
            } else if (nCameras == 1) {
                reader = BarCodeReader.i(0, context);
            }
        } catch (Exception e) {
            Log2.error(logTag, "open() Exception=" + e.toString());
            return false;
        }
        if (reader == null) {
            Log2.info(logTag, "open() fail   bcr == null");
            return false;
        }

        // decodeListener is handed to the reader here on each successful open; decode results
        // reach dispatchBarcode through this listener.
        reader.l(decodeListener);
        if (version > 29) {
            // API level 30 and above needs extra reader parameters
            Log2.info(logTag, "11 设置特殊参数");
            BarCodeReader.g_2 parameters = reader.h();
            // The pair passed to b depends on the engine: 1360 by 800 for SE4710 and SE4850, 1360
            // by 960 for SE4750. Other engines leave parameters untouched.
            if("SE4710".equals(DeviceInfo.getScanEngine()) || "SE4850".equals(DeviceInfo.getScanEngine())){
                parameters.b(1360, 800);
            }else if("SE4750".equals(DeviceInfo.getScanEngine())) {
                parameters.b(1360, 960);
            }


            // Property 1 is trimmed and searched for a substring. The 4100 check comes first, so a
            // value containing both 4100 and 5500 takes the 3200 branch. Parameter 8600 gets 37 in
            // all three branches; only the 8601 value differs.
            String propNumSN = reader.getStrProperty(1).trim();
            if (propNumSN.indexOf("4100") >= 0) {
                reader.m(8600, 37);
                reader.m(8601, 3200);
            } else if (propNumSN.indexOf("5500") >= 0) {
                reader.m(8600, 37);
                reader.m(8601, 1680);
            } else {
                reader.m(8600, 37);
                reader.m(8601, 1760);
            }

            Log2.info(logTag, "设置特殊参数 8602");
            reader.m(8602, 1);
        }
        Log2.info(logTag, "open() succ");

        // The helper is created once and reused across close and reopen. close releases it but
        // keeps the reference, so a later open calls start on the same object.
        if(helper == null) {
            helper = MonitorFactory.getInstance().create();
        }

        if(helper!= null)  helper.start(context);

        // Marking idle and open last means any early return above leaves both flags untouched.
        idle.set(true);
        setOpen(true);

        return true;
    }

    public synchronized void close() {
        Log2.info(logTag, "close()");
        if (reader != null) {
            Log2.info(logTag, "close() being");
            // reader is nulled right after j so every other method sees the closed state through
            // its null check. Flags and helper release are only handled when a reader existed.
            reader.j();
            reader = null;
            idle.set(false);
            setOpen(false);

            if(helper!= null)  helper.release();

            Log2.info(logTag, "close() succ");
        } else {
            Log2.info(logTag, "close bcr == null");
        }
    }

    /**
     * Preview calls pass through only when idle, so they are ignored while a scan or picture is
     * pending.
     */
    public void setPreviewDisplay(Surface surface) {
        if (this.reader != null) {
            if (this.idle.get()) {
                this.reader.o(surface);
            } else {
                Log2.debug(logTag, "setPreviewDisplay()  isIdle.get()==false");
            }

        } else {
            Log2.debug(logTag, "setPreviewDisplay()  bcr ==null");
        }
    }

    public void startPreview() {
        if (this.reader != null) {
            if (this.idle.get()) {
                this.reader.p();
            } else {
                Log2.debug(logTag, "takePicture()  isIdle.get()==false");
            }

        } else {
            Log2.debug(logTag, "stopPreview()  bcr ==null");
        }
    }

    public void stopPreview() {
        if (this.reader != null) {
            if (this.idle.get()) {
                this.reader.stopPreview();
                this.idle.set(true);
            } else {
                Log2.debug(logTag, "takePicture()  isIdle.get()==false");

            }

        } else {
            Log2.debug(logTag, "stopPreview()  bcr ==null");
        }
    }

    @Override
    public void setDecodeCallback(BarcodeDecoder.DecodeCallback2 callback) {
        this.decodeCallback = callback;
    }

    /**
     * Claims the idle flag before calling startDecode and restores it when startDecode returns
     * nonzero, so a failed start does not block later scans. On success idle stays false until the
     * decode listener or stopScan sets it back, and calls made meanwhile return false.
     */
    public synchronized boolean startScan() {
        Log2.info(logTag, "startScan()");
        if (this.reader != null) {
            if (this.idle.get()) {
                this.idle.set(false);
                Log2.debug(logTag, "moto scan()");
                this.decodeStartTime = System.currentTimeMillis();
                int ret = this.reader.startDecode();
                Log2.info(logTag, "startScan()  reuslt=" + ret);
                if (ret == 0) return true;
                Log2.debug(logTag, "moto scan() fail");
                this.idle.set(true);
            } else {
                Log2.info(logTag, "startScan()  isIdle.get()=" + this.idle.get());
            }
        } else {
            Log2.info(logTag, "startScan()  bcr==null");
        }
        return false;
    }

    /**
     * Sets idle back to true whenever a reader exists, whether or not a scan was running.
     */
    public synchronized void stopScan() {
        Log2.info(logTag, "stopScan()");
        if (this.reader != null) {
            Log2.debug(logTag, "bcr.stopDecode()");
            this.reader.stopDecode();
            this.idle.set(true);
        } else {
            Log2.info(logTag, "stopScan()  bcr==null");
        }
    }

    public void setTimeOut(int timeout) {
        Log2.debug(logTag, "setTimeOut() timeOut= " + timeout);

        // Only 1 to 10 is accepted, and anything else throws before the reader is checked. The
        // value is scaled by ten for parameter 136, so 3 becomes 30. It is dropped without error
        // when there is no reader or a scan is pending.
        if ((timeout < 1) || (timeout > 10)) {
            throw new IllegalArgumentException("invalid argument!");
        }

        if ((this.reader != null) && (this.idle.get()))
            this.reader.m(136, timeout * 10);
    }

    /**
     * idle stays false until the picture listener runs. The callback is stored before the request
     * is issued.
     */
    public void takePicture(IBarcodePictureCallback cb) {
        if (this.reader != null) {
            if (this.idle.get()) {
                this.idle.set(false);
                this.pictureCallback = cb;
                this.reader.r(this.pictureListener);
            } else {
                Log2.debug(logTag, "takePicture()  isIdle.get()==false");
            }
        } else {
            Log2.debug(logTag, "takePicture()  bcr ==null");
        }
    }

    /**
     * Leaves idle unchanged, so later idle-gated calls are not blocked by a running video.
     */
    public void startVideo(IBarcodeVideoCallback cb) {
        if (this.reader != null) {
            if (this.idle.get()) {
                this.videoCallback = cb;
                this.reader.q(this.videoListener);
            } else {
                Log2.debug(logTag, "startVideo()  isIdle.get()==false");
            }
        } else {
            Log2.debug(logTag, "startVideo()  bcr ==null");
        }
    }

    /**
     * Returns -1 without a reader; otherwise passes the reader's result through unchanged.
     */
    public int fWUpdate(String fileName, boolean isAck, boolean isPrintLog) {
        if (this.reader == null) return -1;
        return this.reader.FWUpdate(fileName, isAck, isPrintLog);
    }

    /**
     * A return of 0 from m counts as success; any other value, or no reader, yields false. Unlike
     * the string overload, this one is synchronized.
     */
    public synchronized boolean setParameter(int paramNum, int paramVal) {
        Log2.debug(logTag, "setParameter  paramNum=" + paramNum + "  paramVal=" + paramVal);
        if (this.reader != null) {
            if (this.reader.m(paramNum, paramVal) == 0) {
                Log2.debug(logTag, "setParameter()  success");
                return true;
            }
            Log2.debug(logTag, "setParameter()  fail");
        }
        return false;
    }

    public boolean setParameter(int paramNum, String paramVal) {
        Log2.debug(logTag, "setParameter  paramNum=" + paramNum + "  paramVal=" + paramVal);
        if (this.reader != null) {
            if (this.reader.n(paramNum, paramVal) == 0) {
                Log2.debug(logTag, "setParameter()  success");
                return true;
            }
            Log2.debug(logTag, "setParameter()  fail");
        }
        return false;
    }

    /**
     * Returns -1 when there is no reader.
     */
    public int getNumParameter(int paramNum) {
        Log2.debug(logTag, "getNumParameter  paramNum=" + paramNum);
        int value = -1;
        if (this.reader != null) {
            value = this.reader.getNumParameter(paramNum);
            Log2.debug(logTag, "getNumParameter  value=" + value);
        }
        return value;
    }

    /**
     * Returns the string "-1" when there is no reader, mirroring getNumParameter.
     */
    public String getStrParameter(int paramNum) {
        Log2.debug(logTag, "getNumParameter  paramNum=" + paramNum);
        String value = "-1";
        if (this.reader != null) {
            value = this.reader.getStrParameter(paramNum);
            Log2.debug(logTag, "getNumParameter  value=" + value);
        }
        return value;
    }

    /**
     * 0x7 is passed to startHandsFreeDecode unchanged, and only a return of 0 counts as success.
     * Neither hands-free method touches idle.
     */
    public boolean startHandsFree() {
        Log2.debug(logTag, "startHandsFree()");
        if (this.reader != null) {
            int ret = this.reader.startHandsFreeDecode(0x7);
            Log2.debug(logTag, "startHandsFree ret= " + ret);
            if (ret == 0) return true;
        }
        return false;
    }

    /**
     * Stopping is done by writing 0 to parameter 138 rather than through stopDecode.
     */
    public boolean stopHandsFree() {
        Log2.debug(logTag, "stopHandsFree()");
        if (this.reader == null) return false;
        int ret = this.reader.m(138, 0);
        Log2.debug(logTag, "stopHandsFree ret= " + ret);
        return ret == 0;
    }

    public String getStrProperty(int propNum) {
        Log2.debug(logTag, "getStrProperty() propNum=" + propNum);
        if (this.reader == null) return "";
        return this.reader.getStrProperty(propNum);
    }

    /**
     * Parameter 905 is switched to 1 when it reads 0, before the image is fetched. A non-null
     * callback gets exactly one call: the bytes when they are non-empty, otherwise null, including
     * when there is no reader.
     */
    public void getLastDecImage(ImageCallback callback) {
        if (reader != null) {
            if (getNumParameter(905) == 0) {
                setParameter(905, 1);
            }
            byte[] data = reader.getLastDecImage();
            if (data != null) {
                Log2.debug(logTag, "getLastDecImage()  data.lenng =" + data.length);

                if (data.length > 0 && callback != null) {
                    callback.onImage(data);
                    return;
                }
            } else {
                Log2.debug(logTag, "getLastDecImage()  data = null");
            }
        }
        if (callback != null) {
            callback.onImage(null);
        }
    }

    /**
     * Copies the first length bytes so the callback gets an array of exactly that size;
     * Arrays.copyOf pads with zeros if length exceeds the array. Nothing happens, not even
     * feedback, when no decodeCallback is set. The success sound plays before the callback. The
     * entity carries result code 1 and text built from the bytes in the platform default charset.
     */
    public final void dispatchBarcode(byte[] data, int length, int symbology, int decodeTime) {
        if (this.decodeCallback != null) {
            data = Arrays.copyOf(data, length);
            if (Log2.isDebug()) {
                Log2.debug(logTag, "onDecodeComplete success decodeTime=" + decodeTime + " symbology=" + symbology);
                Log2.debug(logTag, "onDecodeComplete success barcodeData=" + new String(data));
            }

            if (helper != null) {
                helper.playSuccess();
            }

            BarcodeEntity barcodeEntity = new BarcodeEntity();
            barcodeEntity.setBarcodeBytesData(data);
            barcodeEntity.setBarcodeData(new String(data, 0, data.length));
            barcodeEntity.setDecodeTime(decodeTime);
            barcodeEntity.setResultCode(1);
            barcodeEntity.setBarcodeSymbology(symbology);
            this.decodeCallback.onDecodeComplete(barcodeEntity);
        } else {
            Log2.debug(logTag, "scanCallbackListener == null");
        }
    }

    /**
     * Receives decode outcomes from the reader, and every call first marks the decoder idle. A
     * positive length means data, handled according to the symbology. Zero or negative lengths are
     * mapped to result codes on a BarcodeEntity.
     */
    public class DecodeListener implements BarCodeReader.c_2 {

        @Override
        public void a(int symbology, int length, byte[] data, BarCodeReader bcr) {
            Log2.debug(Zebra2DDecoder.logTag, "onDecodeComplete() length=" + length + "  symbology=" + symbology);
            Zebra2DDecoder.this.idle.set(true);
            Zebra2DDecoder.this.idle.set(true);
            // A length of -3 returns before decodeTime is computed and without any callback.
            if (length == -3) {
                Log2.debug(Zebra2DDecoder.logTag, "onDecodeComplete() DECODE_STATUS_MULTI_DEC_COUNT ");
                return;
            }
            int decodeTime = (int) (System.currentTimeMillis() - Zebra2DDecoder.this.decodeStartTime);
            if (length > 0) {
                // Symbology 105, and any symbology not handled below, goes straight to
                // dispatchBarcode with the raw data.
                if (symbology == 105) {
                    Zebra2DDecoder.this.dispatchBarcode(data, length, symbology, decodeTime);
                    return;
                }
                // The header and trailer checks only log; parsing starts at offset 9 regardless.
                // Each field whose value equals BarCode, ignoring case, yields one dispatch, so
                // one message may produce several barcodes or none.
                if (symbology == 181) {
                    if (data[4] != 0)
                        Log2.debug(Zebra2DDecoder.logTag, "OnDecodeComplete: Invalid Msg Type");
                    if ((data[5] != 91) || (data[6] != 41) || (data[7] != 62) || (data[8] != 30))
                        Log2.debug(Zebra2DDecoder.logTag, "OnDecodeComplete: Invalid Msg Header");
                    if (data[(length - 1)] != 4)
                        Log2.debug(Zebra2DDecoder.logTag, "OnDecodeComplete: Invalid Msg Trailer");
                    Zebra2DDecoder.MessageParser parser = new Zebra2DDecoder.MessageParser(data, 9);
                    String str = new String("BarCode");
                    while (parser.parseNext()) {
                        if (parser.getValue().equalsIgnoreCase(str)) {
                            // The payload starts one byte past getEnd and is one byte shorter than
                            // getLength. Example: with getEnd 15 and getLength 5, bytes 16 to 19
                            // are copied as a 4-byte barcode. A length that would run past data
                            // stops the loop.
                            int barcodeLength = parser.getLength() - 1;
                            if (barcodeLength < 0 || parser.getEnd() + 1 < 0
                                    || barcodeLength > data.length - (parser.getEnd() + 1)) {
                                Log2.debug(Zebra2DDecoder.logTag, "OnDecodeComplete: Invalid Msg Length");
                                break;
                            }
                            byte[] barcode = new byte[barcodeLength];
                            System.arraycopy(data, parser.getEnd() + 1, barcode, 0, parser.getLength() - 1);
                            Zebra2DDecoder.this.dispatchBarcode(barcode, barcodeLength, symbology, decodeTime);
                        }
                    }
                    return;
                }
                if (symbology == 153) {
                    // Multi-part data: byte 0 is the symbology, byte 1 the part count,
                    // each part has a 3-byte header whose last byte is the part length
                    int limit = Math.min(length, data.length);
                    // Fewer than two readable bytes leave no header to parse, so the data is
                    // dispatched as is under symbology 153.
                    if (limit < 2) {
                        Zebra2DDecoder.this.dispatchBarcode(data, length, symbology, decodeTime);
                        return;
                    }
                    // Example: data 7, 2, h, h, 3, a, b, c, h, h, 2, d, e gives symbology 7. The
                    // first part length sits at index 4 and copies abc from index 5; the second,
                    // at index 10, copies de from index 11. So abcde with length 5 is dispatched,
                    // and the reported symbology is replaced by data[0].
                    symbology = data[0];
                    byte partCount = data[1];
                    byte[] merged = new byte[data.length];
                    int pos = 2;
                    int mergedLength = 0;
                    for (int part = 0; part < partCount; ++part) {
                        int lengthIndex = pos + 2;
                        if (lengthIndex >= limit) {
                            Log2.debug(Zebra2DDecoder.logTag, "onDecodeComplete: invalid part header");
                            break;
                        }
                        pos += 3;
                        byte partLength = data[lengthIndex];
                        // partLength is a signed byte, so a stored value of 128 or more reads as
                        // negative and stops merging, as does a part running past limit. Parts
                        // merged so far are still dispatched.
                        if (partLength < 0 || partLength > limit - pos) {
                            Log2.debug(Zebra2DDecoder.logTag, "onDecodeComplete: invalid part length");
                            break;
                        }
                        System.arraycopy(data, pos, merged, mergedLength, partLength);
                        pos += partLength;
                        mergedLength += partLength;
                    }
                    merged[mergedLength] = 0;
                    data = merged;
                    Zebra2DDecoder.this.dispatchBarcode(data, mergedLength, symbology, decodeTime);
                    return;
                }
                Zebra2DDecoder.this.dispatchBarcode(data, length, symbology, decodeTime);
                return;
            }
            // Non-positive lengths are reported only when a callback exists: -1 becomes result
            // code -1, 0 becomes 0, and any other negative length except -3 becomes -2, each with
            // the elapsed decodeTime.
            if (Zebra2DDecoder.this.decodeCallback != null) {
                BarcodeEntity barcodeEntity;
                if (length == -1) {
                    Log2.debug(Zebra2DDecoder.logTag, "onDecodeComplete cancel decodeTime=" + decodeTime + " symbology=" + symbology);
                    barcodeEntity = new BarcodeEntity(-1, decodeTime);
                    Zebra2DDecoder.this.decodeCallback.onDecodeComplete(barcodeEntity);
                    return;
                } else {
                    if (length == 0) {
                        Log2.debug(Zebra2DDecoder.logTag, "onDecodeComplete timeout decodeTime=" + decodeTime + " symbology=" + symbology);
                        barcodeEntity = new BarcodeEntity(0, decodeTime);
                        Zebra2DDecoder.this.decodeCallback.onDecodeComplete(barcodeEntity);
                        return;
                    }
                    if (length != 0) {
                        Log2.debug(Zebra2DDecoder.logTag, "onDecodeComplete faile decodeTime=" + decodeTime + " symbology=" + symbology);
                        barcodeEntity = new BarcodeEntity(-2, decodeTime);
                        Zebra2DDecoder.this.decodeCallback.onDecodeComplete(barcodeEntity);
                        return;
                    }
                }
            } else {
                Log2.debug(Zebra2DDecoder.logTag, "onDecodeComplete == null");
                return;
            }
        }

        @Override
        public void b(int symbology, int length, byte[] data, BarCodeReader bcr) {
        }
    }

    /**
     * Walks the fields of a structured message: fields are separated by GS (29),
     * records end with RS (30) and the message ends with EOT (4).
     */
    public class MessageParser {
        /**
         * offset is the read position and advances past each record. end, length and value
         * describe the most recently parsed field and hold meaning only after parseNext returns
         * true.
         */
        public byte[] data;
        public int end;
        public int length;
        public int offset;
        public String value;

        public MessageParser(byte[] data, int offset) {
            this.data = data;
            this.offset = offset;
        }

        public int getEnd() {
            return this.end;
        }

        public int getLength() {
            return this.length;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Moves forward one byte at a time until the two bytes at offset parse as the number 9,
         * returning false if an EOT byte is met first; each two-byte window must be numeric text
         * or Integer.parseInt throws. From there it expects the indicator, GS, a value, GS, one
         * skipped field, GS, decimal length digits and GS, then length payload bytes followed by
         * RS.
         */
        public boolean parseNext() {
            byte separator = 29;
            boolean flag = false;
            do {
                if (this.data[this.offset] == 4)
                    return false;
                if (Integer.parseInt(new String(this.data, this.offset, 2)) == 9)
                    flag = true;
                else
                    this.offset++;
            }
            while (!flag);
            int start = this.offset;
            int gsIndex = start + 2;
            // The bytes are boxed into a list so subList and indexOf can find the next GS. Each
            // search looks at most 20 bytes ahead of its starting point.
            Byte[] boxed = new Byte[this.data.length];
            int count = this.data.length;
            for (int n = 0; n < count; ++n)
                boxed[n] = this.data[n];
            ArrayList<Byte> byteList = new ArrayList<>(Arrays.asList(boxed));
            if (this.data[gsIndex] != separator)
                Log2.debug(Zebra2DDecoder.getLogTag(), "expecting Gs after indicator");
            // Example: from start, the bytes 0 9 GS BarCode GS x GS 5 GS, then five payload bytes
            // and RS, give value BarCode from start+3 to start+10 and length 5 read at start+13.
            // end becomes start+15, the RS is expected at start+20, and offset moves to start+21.
            int nameTag = gsIndex + byteList.subList(gsIndex, start + 22).indexOf(Byte.valueOf(separator));
            int valueStart = nameTag + 1;
            int valueEnd = byteList.subList(valueStart, nameTag + 21).indexOf(Byte.valueOf(separator)) + valueStart;
            this.value = new String(Arrays.copyOfRange(this.data, valueStart, valueEnd));
            int next = valueEnd + 1;
            int lengthTag = byteList.subList(next, valueEnd + 21).indexOf(Byte.valueOf(separator)) + next;
            int lengthStart = lengthTag + 1;
            int lengthEnd = byteList.subList(lengthStart, lengthTag + 21).indexOf(Byte.valueOf(separator)) + lengthStart;
            this.length = Integer.parseInt(new String(Arrays.copyOfRange(this.data, lengthStart, lengthEnd)));
            this.end = lengthEnd + 1;
            // The RS check only logs; offset moves past the payload either way.
            if (this.data[this.end + this.length] != 30)
                Log2.debug(Zebra2DDecoder.getLogTag(), "expecting Rs after indicator");
            this.offset = this.end + this.length + 1;
            return true;
        }
    }

    /**
     * Marks the decoder idle before forwarding, which ends the busy period takePicture started.
     * With no stored callback, the picture is dropped.
     */
    public class PictureCallback implements BarCodeReader.h_2 {

        @Override
        public void a(int format, int width, int height, byte[] data, BarCodeReader bcr) {
            Log2.debug(Zebra2DDecoder.logTag, "onPictureTaken()  format =" + format);
            Zebra2DDecoder.this.idle.set(true);
            if (Zebra2DDecoder.this.pictureCallback != null)
                Zebra2DDecoder.this.pictureCallback.onPictureTaken(format, width, height, data);
        }
    }

    /**
     * Forwards each frame to videoCallback without touching idle. Frames are dropped when no
     * callback is stored.
     */
    public class VideoCallback implements BarCodeReader.j_2 {

        @Override
        public void a(int format, int width, int height, byte[] data, BarCodeReader bcr) {
            Log2.debug(Zebra2DDecoder.logTag, "onVideoFrame()  format =" + format);
            if (Zebra2DDecoder.this.videoCallback != null)
                Zebra2DDecoder.this.videoCallback.onVideoFrame(format, width, height, data);
        }
    }
}
