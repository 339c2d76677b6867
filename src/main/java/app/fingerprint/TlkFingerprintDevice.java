package app.fingerprint;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.rscja.deviceapi.FingerprintWithTLK1NC;
import com.rscja.deviceapi.FingerprintWithTLK1NC.BufferEnum;
import com.rscja.deviceapi.FingerprintWithTLK1NC.IUPImageCallback;
import com.rscja.deviceapi.interfaces.IFingerprintWithTLK1NC;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import util.ByteCodec;
import config.DeviceSettings;
import logging.Logger;

public class TlkFingerprintDevice implements IFingerprintWithTLK1NC {
    public static TlkFingerprintDevice instance;
    public volatile boolean running = false;
    public volatile boolean cancelled = false;
    public IUPImageCallback callback = null;
    public String tag = "FingerprintWithTLK1NC";
    public int msgWhat = 1;
    public final int typeProgress = 3;
    public final int typeInfo = 2;
    public final int typeComplete = 5;
    public int successCode = 0;
    public int failCode = -1;
    public int timeoutCode = -2;
    public DeviceSettings session;
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == TlkFingerprintDevice.this.msgWhat) {
                IUPImageCallback callback = TlkFingerprintDevice.this.callback;
                if (callback != null) {
                    switch (msg.arg1) {
                        case typeInfo:
                            TlkFingerprintDevice.this.callback.messageInfo(msg.obj.toString());
                            return;
                        case typeProgress:
                            TlkFingerprintDevice.this.callback.progress(msg.arg2);
                            return;
                        case typeComplete:
                            if (msg.obj != null) {
                                TlkFingerprintDevice.this.callback.onComplete(true, (byte[]) msg.obj, msg.arg2);
                                return;
                            } else {
                                TlkFingerprintDevice.this.callback.onComplete(false, null, msg.arg2);
                                return;
                            }
                        default:
                            return;
                    }
                }
            }
        }
    };

    public TlkFingerprintDevice() {
        DeviceSettings settings = DeviceSettings.getInstance();
        this.session = settings;
    }

    public DeviceAPI getDevice() {
        return DeviceAPI.a();
    }

    public static synchronized TlkFingerprintDevice getInstance() {
        TlkFingerprintDevice tlkFingerprintDevice;
        synchronized (TlkFingerprintDevice.class) {
            if (instance == null) {
                synchronized (TlkFingerprintDevice.class) {
                    if (instance == null) {
                        instance = new TlkFingerprintDevice();
                    }
                }
            }
            tlkFingerprintDevice = instance;
        }
        return tlkFingerprintDevice;
    }

    public boolean generateImg(byte[] imageData, String path) {
        if (imageData == null || imageData.length == 0 || path == null || path.isEmpty()) {
            return false;
        }
        int biSizeImage = imageData.length;
        int h = biSizeImage / 256;
        // 14-byte file header, 40-byte info header and a 256-entry grayscale palette
        byte[] header = new byte[1078];
        header[0] = (byte) 66;
        header[1] = (byte) 77;
        int fileSize = biSizeImage + 1078;
        byte[] b = ByteCodec.intToBytes(fileSize);
        for (int i0 = 0; i0 < 4; i0++) {
            header[i0 + 2] = b[3 - i0];
        }
        header[6] = (byte) 0;
        header[7] = (byte) 0;
        header[8] = (byte) 0;
        header[9] = (byte) 0;
        b = ByteCodec.intToBytes(1078);
        for (int i0 = 0; i0 < 4; i0++) {
            header[i0 + 10] = b[3 - i0];
        }
        b = ByteCodec.intToBytes(40);
        for (int i0 = 0; i0 < 4; i0++) {
            header[i0 + 14] = b[3 - i0];
        }
        b = ByteCodec.intToBytes(256);
        for (int i0 = 0; i0 < 4; i0++) {
            header[i0 + 18] = b[3 - i0];
        }
        b = ByteCodec.intToBytes(h);
        for (int i0 = 0; i0 < 4; i0++) {
            header[i0 + 22] = b[3 - i0];
        }
        header[26] = (byte) 1;
        header[27] = (byte) 0;
        header[28] = (byte) 8;
        header[29] = (byte) 0;
        header[30] = (byte) 0;
        header[31] = (byte) 0;
        header[32] = (byte) 0;
        header[33] = (byte) 0;
        header[34] = (byte) 0;
        header[35] = (byte) 0;
        header[36] = (byte) 0;
        header[37] = (byte) 0;
        header[38] = (byte) 0;
        header[39] = (byte) 0;
        header[40] = (byte) 0;
        header[41] = (byte) 0;
        header[42] = (byte) 0;
        header[43] = (byte) 0;
        header[44] = (byte) 0;
        header[45] = (byte) 0;
        header[46] = (byte) 0;
        header[47] = (byte) 0;
        header[48] = (byte) 0;
        header[49] = (byte) 0;
        header[50] = (byte) 0;
        header[51] = (byte) 0;
        header[52] = (byte) 0;
        header[53] = (byte) 0;
        for (int j = 0; j < 256; j++) {
            header[(j * 4) + 54] = (byte) j;
            header[(j * 4) + 55] = (byte) j;
            header[(j * 4) + 56] = (byte) j;
            header[(j * 4) + 57] = (byte) 0;
        }
        byte[] buffer = new byte[1078 + biSizeImage];
        for (int i0 = 0; i0 < 1078; i0++) {
            buffer[i0] = header[i0];
        }
        // rows are stored bottom-up
        for (int i2 = 0; i2 < h; i2++) {
            for (int j = 0; j < 256; j++) {
                buffer[(i2 * 256) + 1078 + j] = imageData[biSizeImage - ((i2 + 1) * 256) + j];
            }
        }
        saveToFile(path, buffer);
        return new File(path).length() == buffer.length;
    }

    public final void saveToFile(String path, byte[] data) {
        OutputStream os = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            os = new FileOutputStream(file);
            os.write(data, 0, data.length);
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw th;
        }
    }

    public final void sendMessage(int type, int msgArg, Object msgObj) {
        Message msg = Message.obtain();
        msg.arg1 = type;
        msg.arg2 = msgArg;
        msg.obj = msgObj;
        msg.what = this.msgWhat;
        this.handler.sendMessage(msg);
    }

    public boolean init() {
        int ret;
        synchronized (this) {
            ret = getDevice().DAJFingerInit(this.session.getDeviceId(), this.session.getPort(), this.session.getBaudrate());
        }
        return ret == 0;
    }

    public boolean free() {
        int ret;
        synchronized (this) {
            ret = getDevice().DAJFingerFree(this.session.getDeviceId());
        }
        return ret == 0;
    }

    public boolean fingerCLEARTemplate() {
        return getDevice().DAJfingerCLEARTemplate() == 0;
    }

    public boolean fingerCLEARTemplateBuffer() {
        return getDevice().DAJfingerCLEARTemplateBuffer() == 0;
    }

    public boolean fingerDELTemplatePageID(int pageID) {
        if (pageID < 0 || pageID > 127) {
            throw new IllegalArgumentException("PageID error");
        }
        return getDevice().DAJfingerDELTemplate('\u0001', new char[]{(char) (pageID & 255), (char) ((pageID >> 8) & 255)}) == 0;
    }

    public boolean fingerDELTemplateBufferID(BufferEnum bufferID) {
        return getDevice().DAJfingerDELTemplate('\0', new char[]{(char) bufferID.value, '\0'}) == 0;
    }

    public boolean fingerDOWNTemplateToBuffer(BufferEnum bufferID, byte[] templateData) {
        if (templateData != null && templateData.length == 1024) {
            return getDevice().DAJfingerDOWNTemplate('\0', new char[]{(char) bufferID.value, '\0'}, ByteCodec.bytesToChars(templateData, templateData.length)) == 0;
        } else {
            throw new IllegalArgumentException("templateData error");
        }
    }

    public boolean fingerDOWNTemplateToFlashPage(int PageID, byte[] templateData) {
        if (PageID < 0 || PageID > 127) {
            throw new IllegalArgumentException("PageID error");
        } else if (templateData == null || templateData.length != 1024) {
            throw new IllegalArgumentException("templateData error");
        } else {
            return getDevice().DAJfingerDOWNTemplate('\u0001', new char[]{(char) (PageID & 255), (char) ((PageID >> 8) & 255)}, ByteCodec.bytesToChars(templateData, templateData.length)) == 0;
        }
    }

    public boolean fingerPKTemplate(int PageID, BufferEnum bufferID) {
        if (PageID < 0 || PageID > 127) {
            throw new IllegalArgumentException("PageID error");
        }
        return getDevice().DAJfingerPKTemplate('\u0001', new char[]{(char) (PageID & 255), (char) ((PageID >> 8) & 255)}, '\0', new char[]{(char) bufferID.value, '\0'}) == 0;
    }

    public boolean fingerPKTemplate2(BufferEnum bufferID, int PageID) {
        if (PageID < 0 || PageID > 127) {
            throw new IllegalArgumentException("PageID error");
        }
        return getDevice().DAJfingerPKTemplate('\0', new char[]{(char) bufferID.value, '\0'}, '\u0001', new char[]{(char) (PageID & 255), (char) ((PageID >> 8) & 255)}) == 0;
    }

    public boolean fingerPKTemplateBuffer(BufferEnum bufferID1, BufferEnum bufferID2) {
        return getDevice().DAJfingerPKTemplate('\0', new char[]{(char) bufferID1.value, '\0'}, '\0', new char[]{(char) bufferID2.value, '\0'}) == 0;
    }

    public boolean fingerPKTemplatePage(int PageID1, int PageID2) {
        if (PageID1 < 0 || PageID1 > 127) {
            throw new IllegalArgumentException("PageID error");
        } else if (PageID2 < 0 || PageID2 > 127) {
            throw new IllegalArgumentException("PageID error");
        } else {
            return getDevice().DAJfingerPKTemplate('\u0001', new char[]{(char) (PageID1 & 255), (char) ((PageID1 >> 8) & 255)}, '\u0001', new char[]{(char) (PageID2 & 255), (char) ((PageID2 >> 8) & 255)}) == 0;
        }
    }

    public int fingerGETTemplateCount() {
        int ret = getDevice().DAJfingerGETTemplateCount();
        return ret != 0 ? ret : 0;
    }

    public int fingerSearchTemplate(BufferEnum startCharBufferID, int Index, int range) {
        char[] ret = getDevice().DAJfingerSearchTemplate(new char[]{(char) startCharBufferID.value, '\0'}, new char[]{(char) (Index & 255), (char) ((Index >> 8) & 255)}, new char[]{(char) (range & 255), (char) ((range >> 8) & 255)});
        if (ret[0] == 0) {
            // matched page id, low byte first
            return (ret[3] << 8) | ret[2];
        }
        return -1;
    }

    public boolean fingerStoreCharToBuffer(BufferEnum bufferID) {
        int ret;
        synchronized (this) {
            ret = getDevice().DAJfingerStoreChar('\0', new char[]{(char) bufferID.value, '\0'});
        }
        return ret == 0;
    }

    public boolean fingerStoreCharToFlashPage(int PageID) {
        int ret;
        synchronized (this) {
            if (PageID < 0 || PageID > 127) {
                throw new IllegalArgumentException("PageID error");
            }
            ret = getDevice().DAJfingerStoreChar('\u0001', new char[]{(char) (PageID & 255), (char) ((PageID >> 8) & 255)});
        }
        return ret == 0;
    }

    public byte[] fingerUPTemplateFromBuffer(BufferEnum bufferID) {
        char[] data = getDevice().DAJfingerUPTemplate('\0', new char[]{(char) bufferID.value, '\0'});
        if (data[0] == 0) {
            char[] buffer = Arrays.copyOfRange(data, 2, 1026);
            return ByteCodec.charsToBytes(buffer, buffer.length);
        }
        return null;
    }

    public byte[] fingerUPTemplateFromFlashPage(int PageID) {
        if (PageID < 0 || PageID > 127) {
            throw new IllegalArgumentException("PageID error");
        }
        char[] data = getDevice().DAJfingerUPTemplate('\u0001', new char[]{(char) (PageID & 255), (char) ((PageID >> 8) & 255)});
        if (data[0] == 0) {
            char[] buffer = Arrays.copyOfRange(data, 2, 1026);
            return ByteCodec.charsToBytes(buffer, buffer.length);
        }
        return null;
    }

    public char[] fingerGetInfo() {
        return null;
    }

    public synchronized int fingerGETImage() {
        return getDevice().DAJfingerGETImage();
    }

    public synchronized int fingerStopGRABImage() {
        this.cancelled = true;
        return 0;
    }

    public byte[] fingerGRABImage() {
        return null;
    }

    public synchronized void startUPImage(IUPImageCallback _callback) {
        this.callback = _callback;
        Logger.debug(this.tag, "startUPImage =>runing=" + this.running);
        if (this.running) {
            sendMessage(this.typeInfo, 0, FingerprintWithTLK1NC.getStatusMsg(202));
        } else {
            this.cancelled = false;
            this.running = true;
            new ImageGrabber(3000, true).start();
        }
    }

    public byte[] fingerGRABHalfImage() {
        return null;
    }

    public synchronized int fingerGRABHalfImageProgress() {
        return 0;
    }

    public class ImageGrabber extends Thread {
        public int waitProgress = 0;
        public int resultCode = TlkFingerprintDevice.this.failCode;
        public boolean useCompress;

        public ImageGrabber(int waitProgress, boolean useCompress) {
            this.waitProgress = waitProgress;
            this.useCompress = useCompress;
        }

        public final void postMessage(int resultCode, String msg) {
            this.resultCode = resultCode;
            TlkFingerprintDevice.this.sendMessage(TlkFingerprintDevice.this.typeInfo, -1, msg);
        }

        public final byte[] grabImage() {
            Logger.debug(TlkFingerprintDevice.this.tag, "ThreadGRAB==>getData()");
            byte[] buffer = new byte[102400];
            byte[] buffer1 = new byte[102400];
            long currentTime = SystemClock.uptimeMillis();
            while (SystemClock.uptimeMillis() - currentTime < ((long) this.waitProgress)) {
                if (TlkFingerprintDevice.this.cancelled) {
                    postMessage(TlkFingerprintDevice.this.failCode, FingerprintWithTLK1NC.getStatusMsg(201));
                    return null;
                }
                int ret = TlkFingerprintDevice.this.fingerGETImage();
                if (ret > 0) {
                    new ProgressPoller().start();
                    TlkFingerprintDevice.this.sendMessage(TlkFingerprintDevice.this.typeInfo, -1, FingerprintWithTLK1NC.getStatusMsg(1));
                    int len;
                    if (this.useCompress) {
                        ret = TlkFingerprintDevice.this.getDevice().DAJfingerUPImage((byte) 0, buffer);
                        Logger.debug(TlkFingerprintDevice.this.tag, "压缩图片 DAJfingerUPImage dataLen=" + ret);
                        if (ret <= 0) {
                            Logger.debug(TlkFingerprintDevice.this.tag, "采集图片失败");
                            postMessage(TlkFingerprintDevice.this.failCode, FingerprintWithTLK1NC.getStatusMsg(203));
                            return null;
                        }
                        len = ret + 0;
                    } else {
                        // raw image is read in two parts
                        len = 0;
                        for (int k = 1; k <= 2; k++) {
                            Logger.debug(TlkFingerprintDevice.this.tag, "DAJfingerUPImage k=" + k);
                            ret = TlkFingerprintDevice.this.getDevice().DAJfingerUPImage((byte) k, buffer1);
                            Logger.debug(TlkFingerprintDevice.this.tag, "原始图片 DAJfingerUPImage dataLen=" + ret);
                            if (ret <= 0) {
                                Logger.debug(TlkFingerprintDevice.this.tag, "采集图片失败");
                                postMessage(TlkFingerprintDevice.this.failCode, FingerprintWithTLK1NC.getStatusMsg(203));
                                return null;
                            }
                            System.arraycopy(buffer1, 0, buffer, len, ret);
                            len += ret;
                        }
                    }
                    Logger.debug(TlkFingerprintDevice.this.tag, "采集图片成功");
                    postMessage(TlkFingerprintDevice.this.successCode, FingerprintWithTLK1NC.getStatusMsg(204));
                    return Arrays.copyOfRange(buffer, 0, len);
                }
                SystemClock.sleep(50);
                TlkFingerprintDevice.this.sendMessage(TlkFingerprintDevice.this.typeInfo, -1, FingerprintWithTLK1NC.getStatusMsg(101));
            }
            Logger.debug(TlkFingerprintDevice.this.tag, "采集图片超时");
            postMessage(TlkFingerprintDevice.this.timeoutCode, FingerprintWithTLK1NC.getStatusMsg(205));
            return null;
        }

        public void run() {
            TlkFingerprintDevice.this.sendMessage(TlkFingerprintDevice.this.typeProgress, 0, null);
            byte[] imageData = grabImage();
            if (imageData != null) {
                TlkFingerprintDevice.this.sendMessage(TlkFingerprintDevice.this.typeProgress, 100, null);
            }
            TlkFingerprintDevice.this.sendMessage(TlkFingerprintDevice.this.typeComplete, this.resultCode, imageData);
            TlkFingerprintDevice.this.running = false;
        }
    }

    public class ProgressPoller extends Thread {
        ProgressPoller() {
        }

        public void run() {
            while (TlkFingerprintDevice.this.running && !TlkFingerprintDevice.this.cancelled) {
                int value = TlkFingerprintDevice.this.getDevice().DAJfingerUPImageProgress();
                Logger.debug(TlkFingerprintDevice.this.tag, "Progress =" + value);
                TlkFingerprintDevice.this.sendMessage(TlkFingerprintDevice.this.typeProgress, value, null);
                SystemClock.sleep(100);
            }
        }
    }
}
