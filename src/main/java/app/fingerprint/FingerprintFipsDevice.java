/*
 * Drives a fingerprint module on a serial port through DeviceAPI. It offers one-shot commands and
 * five long-running operations: grab, enroll, capture, identification and template verify. Each
 * start method refuses while an operation is active, and otherwise sets the shared running flag
 * and launches a worker thread. The worker sends one command, then polls responseContinue and
 * decodes a status int from the first four bytes of each response. It loops until it sees success,
 * failure, or running cleared by a stop method. Workers post status, progress and result Messages
 * to one Handler, which calls the callback registered for that operation; every command draws its
 * sequence number from nextSequence.
 */
package app.fingerprint;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rscja.deviceapi.FingerprintWithFIPS;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithFIPS;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

import config.DeviceSettings;
import fingerprint.BaseFingerprintDevice;
import util.ByteCodec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class FingerprintFipsDevice extends BaseFingerprintDevice implements IFingerprintWithFIPS {

    /**
     * Gates every verbose Log.i call in this class; errors from init and free are logged
     * regardless.
     */
    public static boolean debugEnabled;
    /**
     * Singleton slot filled by getInstance; it stays null if the constructor throws
     * ConfigurationException.
     */
    public static FingerprintFipsDevice instance = null;
    public Context context = null;
    /**
     * Last sequence number handed to a command by nextSequence; init and free reset it to 0, so
     * the next command after them uses 1.
     */
    public char sequence = 0;
    
    /**
     * Source of the port and baud rate passed to PTInit and of the port passed to PTExit.
     */
    public DeviceSettings settings;

    public int defaultSize = 12;
    public int defaultDelay = 15;
    public int defaultLimit = 46;
    /**
     * Static and volatile so that worker threads see a stop request made on another thread. Start
     * methods set it, every stop method clears it, and each worker clears it again when it
     * finishes.
     */
    public static volatile boolean running = false;
    /**
     * False only while a worker's run method is executing; start methods check it as well as
     * running, so a new operation cannot begin until the previous worker has posted its result.
     */
    public boolean stopped = true;

    /**
     * A null callback makes isCallBackMissing drop that operation's messages before they are
     * posted, and makes the handler ignore any that still arrive.
     */
    public FingerprintWithFIPS.GRABCallBack grabCallBack = null;
    public FingerprintWithFIPS.PtCaptureCallBack ptCaptureCallBack = null;
    public FingerprintWithFIPS.EnrollCallBack enrollCallBack = null;
    public FingerprintWithFIPS.IdentificationCallBack identificationCallBack = null;
    public FingerprintWithFIPS.TemplateVerifyCallBack templateVerifyCallBack = null;
    /**
     * Message.what values naming the operation; the send methods set them and the handler and
     * isCallBackMissing compare against them.
     */
    public int grabWhat = 1;
    public int enrollWhat = 2;
    public int ptCaptureWhat = 3;
    public int identificationWhat = 4;
    public int templateVerifyWhat = 5;
    /**
     * Result codes carried in arg2 of completion messages; an identification success instead
     * carries the number read from the device.
     */
    public int successCode = 0;
    public int failCode = -1;
    public int timeoutCode = -2;
    public int cancelCode = -3;
    /**
     * Message.arg1 kinds: stateA is progress, stateB is status text and stateC is completion; they
     * are final constants so the handler can use them as switch labels.
     */
    public final int stateA = 3;
    public final int stateB = 2;
    public final int stateC = 5;

    /**
     * Any ConfigurationException is swallowed by getInstance.
     */
    public FingerprintFipsDevice() throws ConfigurationException {
        settings = DeviceSettings.getInstance();
    }

    /**
     * Every device command in this class is issued on the object returned here.
     */
    public DeviceAPI getDeviceApi() {
        return DeviceAPI.a();
    }

    /**
     * 功能：获取单例对象
     *
     * @return FingerprintFIPS实例
     */
    public synchronized static FingerprintFipsDevice getInstance() {
        // Builds the instance at most once; if construction throws, the stack trace is printed and
        // null is returned, and a later call tries again.
        if (instance == null) {
            synchronized (FingerprintFipsDevice.class) {
                if (instance == null) {
                    try {
                        instance = new FingerprintFipsDevice();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    //分发状态信息、进度和结果给已注册的回调
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Routes first by operation (what) and then by message kind (arg1); kinds an operation
            // does not use fall to default and are ignored.
            if (msg.what == grabWhat) {
                if (grabCallBack == null) {
                    return;
                }
                switch (msg.arg1) {
                    case stateB:
                        //status info
                        grabCallBack.messageInfo(msg.obj.toString());
                        break;
                    case stateA:
                        //progress info
                        grabCallBack.progress(msg.arg2);
                        break;
                    case stateC:
                        //completed info
                        if (msg.obj != null) {
                            // A non-null obj holds the grabbed image bytes; arg2 is successCode,
                            // failCode or timeoutCode.
                            grabCallBack.onComplete(true, (byte[]) msg.obj, msg.arg2);
                        } else {
                            grabCallBack.onComplete(false, null, msg.arg2);
                        }
                        break;
                    default:
                        break;
                }
            } else if (msg.what == enrollWhat) {
                if (enrollCallBack == null) {
                    return;
                }
                switch (msg.arg1) {
                    case stateB:
                        //status info
                        enrollCallBack.messageInfo(msg.obj.toString());
                        break;
                    case stateC:
                        if (msg.obj != null) {
                            // The fourth argument keeps negative codes and maps positive ones to
                            // 0. For example, arg2 7 with a template gives (true, data, 7, 0), and
                            // a timeout gives (false, null, -2, -2).
                            enrollCallBack.onComplete(true, (byte[]) msg.obj, msg.arg2, msg.arg2 > 0 ? 0 : msg.arg2);
                        } else {
                            enrollCallBack.onComplete(false, null, msg.arg2, msg.arg2 > 0 ? 0 : msg.arg2);
                        }
                        break;
                    default:
                        break;
                }
            } else if (msg.what == ptCaptureWhat) {
                if (ptCaptureCallBack == null) {
                    return;
                }
                switch (msg.arg1) {
                    case stateB:
                        //status info
                        ptCaptureCallBack.messageInfo(msg.obj.toString());
                        break;
                    case stateC:
                        if (msg.obj != null) {
                            ptCaptureCallBack.onComplete(true, (byte[]) msg.obj, msg.arg2);
                        } else {
                            ptCaptureCallBack.onComplete(false, null, msg.arg2);

                        }
                        break;
                    default:
                        break;
                }
            } else if (msg.what == identificationWhat) {
                if (identificationCallBack == null) {
                    return;
                }
                switch (msg.arg1) {
                    case stateB:
                        //status info
                        identificationCallBack.messageInfo(msg.obj.toString());
                        break;
                    case stateC:
                        // Any non-negative arg2 counts as a match. For example, 3 gives
                        // onComplete(true, 3, 0), while cancelCode -3 gives onComplete(false, -3,
                        // -3).
                        boolean result = msg.arg2 < 0 ? false : true;
                        identificationCallBack.onComplete(result, msg.arg2, msg.arg2 > 0 ? 0 : msg.arg2);
                        break;
                    default:
                        break;
                }
            } else if (msg.what == templateVerifyWhat) {
                if (templateVerifyCallBack == null) {
                    return;
                }
                switch (msg.arg1) {
                    case stateB:
                        //status info
                        templateVerifyCallBack.messageInfo(msg.obj.toString());
                        break;
                    case stateC:
                        // Only successCode 0 counts as a successful verify; fail, timeout and
                        // cancel codes are all negative.
                        boolean result = msg.arg2 == 0 ? true : false;
                        templateVerifyCallBack.onComplete(result, msg.arg2);
                        break;
                    default:
                        break;
                }
            }

        }
    };

    /**
     * 功能：指纹资源初始化
     *
     * @param context 活动上下文
     * @return true 成功    false 失败
     */
    @Override
    public synchronized boolean init(android.content.Context context) {
        // Any non-negative PTInit return counts as success and marks the base class initialized;
        // this overload also keeps the context, which the context-free overload leaves unchanged.
        int i = getDeviceApi().PTInit(settings.getPort(), settings.getBaudrate());
        sequence = 0;
        this.context = context;
        if (i > -1) {
            Log.i("FingerprintWithFIPS", "init() succ");
            setInitialized(true);
            return true;
        } else {
            Log.e("FingerprintWithFIPS", "init() err:" + i);
        }
        return false;
    }

    /**
     * 功能：指纹资源初始化
     */
    @Override
    public synchronized boolean init() {
        // Same as the other init except that the stored context is not touched.
        int i = getDeviceApi().PTInit(settings.getPort(), settings.getBaudrate());
        sequence = 0;
        if (i > -1) {
            Log.i("FingerprintWithFIPS", "init() succ");
            setInitialized(true);
            return true;
        } else {
            Log.e("FingerprintWithFIPS", "init() err:" + i);
        }
        return false;
    }

    /**
     * 功能：指纹资源释放
     */
    @Override
    public synchronized boolean free() {
        // Unlike init, only an exact 0 from PTExit counts as success; on failure the initialized
        // flag stays as it was.
        int i = getDeviceApi().PTExit(settings.getPort());
        sequence = 0;
        if (i == 0) {
            Log.i("FingerprintWithFIPS", "free() succ");
            setInitialized(false);
            return true;
        } else {
            Log.e("FingerprintWithFIPS", "free() err:" + i);
        }
        return false;
    }

    /**
     * 功能：发送指纹采集命令
     */
    @Override
    public synchronized int ptCapture() {
        // Only sends the command and returns its code; the device's answers are read afterwards
        // through responseContinue, as PtCaptureThread does.
        return getDeviceApi().PTCapture(nextSequence());
    }

    /**
     * 功能：发送指纹注册命令
     */
    @Override
    public synchronized int enroll() {
        return getDeviceApi().PTEnroll(nextSequence());
    }

    /**
     * 功能：发送与所有已注册指纹比对的命令
     */
    @Override
    public synchronized int verifyALL() {
        // The match result arrives through later responseContinue calls, which VerifyAllThread
        // performs.
        return getDeviceApi().PTVerifyALL(nextSequence());
    }

    /**
     * 功能：发送指纹图像采集命令
     */
    @Override
    public synchronized int grab() {
        return getDeviceApi().PTGrab(nextSequence());
    }

    /**
     * 功能：执行一个取消命令。
     */
    @Override
    public synchronized int responseCancel() {
        // Workers call this once on failure and twice when aborting after a stop request.
        return getDeviceApi().PTGUICancel(nextSequence());
    }

    /**
     * 功能：读取设备的下一条响应
     */
    @Override
    public synchronized byte[] responseContinue() {
        // Returns the raw response; callers read the status from bytes 0 to 4, a length from bytes
        // 4 to 8 and a payload after that.
        return getDeviceApi().PTResponseContinue(nextSequence());
    }

    /**
     * 功能：删除所有注册过的指纹
     */
    @Override
    public synchronized int deleteAllFingers() {
        return getDeviceApi().PTDeleteAllFingers(nextSequence());
    }


    /**
     * 功能：发送模板比对命令
     *
     * @param data 指纹模板数据
     * @param len  数据长度
     * @return 命令执行结果
     */
    @Override
    public synchronized int Verify(char[] data, int len) {

        Log.i("FingerprintWithFIPS", "Verify(char[] data, int len)");
        // TemplateVerifyThread passes the full array length as len.
        return getDeviceApi().PTVerify(nextSequence(), data, len);
    }

    @Override
    public synchronized byte[] ptConvertTemplateEx(FingerprintWithFIPS.DataFormat driver, byte[] byteData, int len) {
        // Maps the requested format to a driver byte from 16 to 19; a null or unlisted format
        // keeps the default 16 used for ANSI.
        byte driver1 = 16;

        if (driver == FingerprintWithFIPS.DataFormat.ANSI) {
            driver1 = 16;
        } else if (driver == FingerprintWithFIPS.DataFormat.ISO_FMR) {
            driver1 = 17;
        } else if (driver == FingerprintWithFIPS.DataFormat.ISO_FMC_NORMAL) {
            driver1 = 18;
        } else if (driver == FingerprintWithFIPS.DataFormat.ISO_FMC_COMPACT) {
            driver1 = 19;
        }

        // On status 0 it returns only the payload. For example, a length field of 512 yields bytes
        // 8 to 520; any other status yields null.
        byte[] result = getDeviceApi().PTConvertTemplateEx((byte) nextSequence(), driver1, byteData, len);
        if (ByteCodec.bytesToInt(Arrays.copyOfRange(result, 0, 4)) == 0) {
            return Arrays.copyOfRange(result, 8, 8 + ByteCodec.bytesToInt(Arrays.copyOfRange(result, 4, 8)));
        }
        return null;
    }


    @Override
    public int storeFinger(byte[] data) {
        // A null template throws instead of returning an error code.
        if (data == null) {
            throw new IllegalArgumentException("templateData error");
        }
        int ret = getDeviceApi().PTStoreFinger((byte) nextSequence(), data);

        // Every negative device code collapses to -1, while zero and positive results pass
        // through.
        if (ret < 0) {
            ret = -1;
        }
        return ret;
    }


    /**
     * 功能：获取注册指纹数量
     */
    @Override
    public synchronized int getFingersCount() {
        // On status 0 the count is read from bytes 8 to 12; any other status returns -1.
        final byte[] result = getDeviceApi().PTListAllFingers(nextSequence());
        if (ByteCodec.bytesToInt(Arrays.copyOfRange(result, 0, 4)) == 0) {
            return ByteCodec.bytesToInt(Arrays.copyOfRange(result, 8, 12));
        }

        return -1;
    }

    @Override
    public synchronized FingerprintWithFIPS.FingerprintInfo getPTInfo() {
        FingerprintWithFIPS.FingerprintInfo fingerprintInfo = new FingerprintWithFIPS.FingerprintInfo();

        // Versions stays unset when the status is non-zero or the response is shorter than 12
        // bytes; the id is filled in either case by a separate getID device call.
        final byte[] result = getDeviceApi().PTInfo(nextSequence());
        if (ByteCodec.bytesToInt(Arrays.copyOfRange(result, 0, 4)) == 0) {
            if (result.length >= 12) {
                byte[] dst = Arrays.copyOfRange(result, 8, 12);
                int major = dst[2] & 0xFF;
                int minor = dst[3] & 0xFF;
                // Bytes 2 and 3 of the payload are major and minor; only major 0 with minor 5 gets
                // a fixed label.
                if (minor == 5 && major == 0) {
                    fingerprintInfo.setVersions("TCETC1(TCD58v3)");
                } else {
                    // version bytes in reverse order
                    byte[] bs = new byte[4];
                    int k = 0;
                    // Reverses the four payload bytes before text conversion, so {a, b, c, d}
                    // becomes {d, c, b, a}.
                    for (int i = 3; i >= 0; i--) {
                        bs[k] = dst[i];
                        k++;
                    }
                    fingerprintInfo.setVersions(ByteCodec.bytesToString(bs));
                }
            }
        }

        fingerprintInfo.setId(getID());
        return fingerprintInfo;
    }

    @Override
    public synchronized boolean setID(String ID) {
        // Null or empty ids, and ids that ByteCodec.isValidString rejects, are refused without
        // contacting the device.
        if (ID == null || ID.length() == 0) {
            return false;
        }

        if (ByteCodec.isValidString(ID) == false) {
            return false;
        }

        char[] id = ByteCodec.stringToChars(ID);
        // The length is passed as a char, so only a device return of exactly 0 counts as success.
        int ret = getDeviceApi().PTSetAppData(nextSequence(), id, (char) id.length);
        if (ret == 0) {
            return true;
        }
        return false;
    }


    @Override
    public synchronized String getID() {
        // Returns the empty string when the status is non-zero or the stored length is zero.
        String ID = "";
        final byte[] result = getDeviceApi().PTGetAppData(nextSequence());
        if (ByteCodec.bytesToInt(Arrays.copyOfRange(result, 0, 4)) == 0) {
            int leng = ByteCodec.bytesToInt(Arrays.copyOfRange(result, 4, 8));
            if (leng > 0) {
                ID = ByteCodec.bytesToString(Arrays.copyOfRange(result, 8, 8 + leng));
            }
        }

        return ID;
    }

    @Override
    public synchronized void startGRAB() {

        if (debugEnabled) Log.i("FingerprintWithFIPS", "StartGRAB =>runing=" + running + " ,isStop=" + stopped);

        // Refuses with status 202 to this operation's callback when any operation is active.
        // running is set here, inside the synchronized method, before the thread exists; this
        // covers the gap until the worker's run sets stopped to false.
        if (running || !stopped) {
            sendStatus(202, grabWhat);
            return;
        }
        running = true;
        new GrabThread().start();
    }

    @Override
    public synchronized void startEnroll() {
        if (debugEnabled) Log.i("FingerprintWithFIPS", "StartEnroll =>runing=" + running + " ,isStop=" + stopped);
        // Same guard as startGRAB; the shared flags mean an active grab also blocks an enroll.
        if (running || !stopped) {
            sendStatus(202, enrollWhat);
            return;
        }
        running = true;
        new EnrollThread().start();
    }

    @Override
    public synchronized void startPtCapture() {
        if (debugEnabled) Log.i("FingerprintWithFIPS", "StartPtCapture =>runing=" + running + " ,isStop=" + stopped);
        // Same guard as startGRAB; a refusal reaches only the capture callback.
        if (running || !stopped) {
            sendStatus(202, ptCaptureWhat);
            return;
        }
        running = true;
        new PtCaptureThread().start();
    }

    @Override
    public synchronized void startIdentification() {
        if (debugEnabled)
            Log.i("FingerprintWithFIPS", "StartIdentification =>runing=" + running + " ,isStop=" + stopped);

        // Same guard as startGRAB; the worker reports through the identification callback.
        if (running || !stopped) {
            sendStatus(202, identificationWhat);
            return;
        }
        running = true;
        new VerifyAllThread().start();
    }

    @Override
    public synchronized void startTemplateVerify(char[] data) {
        if (debugEnabled)
            Log.i("FingerprintWithFIPS", "StartTemplateVerify =>runing=" + running + " ,isStop=" + stopped);

        // Same guard as startGRAB; the template is handed to the worker without being checked.
        if (running || !stopped) {
            sendStatus(202, templateVerifyWhat);
            return;
        }
        running = true;
        new TemplateVerifyThread(data).start();
    }

    @Override
    public void setGrabCallBack(FingerprintWithFIPS.GRABCallBack callBack) {
        // The setters may be called while a worker runs; each send method and the handler check
        // the current value.
        grabCallBack = callBack;
    }

    @Override
    public void setEnrollCallBack(FingerprintWithFIPS.EnrollCallBack callBack) {
        enrollCallBack = callBack;
    }

    @Override
    public void setPtCaptureCallBack(FingerprintWithFIPS.PtCaptureCallBack callBack) {
        ptCaptureCallBack = callBack;
    }

    @Override
    public void setIdentificationCallBack(FingerprintWithFIPS.IdentificationCallBack callBack) {
        identificationCallBack = callBack;
    }

    @Override
    public void setTemplateVerifyCallBack(FingerprintWithFIPS.TemplateVerifyCallBack callBack) {
        templateVerifyCallBack = callBack;
    }

    @Override
    public synchronized void stopGRAB() {
        // Each stop method only clears the shared flag, so any of them ends whatever operation is
        // running. The worker notices after its current responseContinue returns, then cancels and
        // reports timeoutCode.
        running = false;
    }

    @Override
    public synchronized void stopEnroll() {
        running = false;
    }

    @Override
    public synchronized void stopPtCapture() {
        running = false;
    }

    @Override
    public synchronized void stopIdentification() {
        running = false;
    }

    @Override
    public synchronized void stopTemplateVerify() {
        running = false;
    }

    // command sequence number, wraps back to 0 after 255
    public final synchronized char nextSequence() {
        sequence++;
        if (sequence > 255) {
            sequence = 0;
        }
        return sequence;
    }

    // writes the raw image as an 8-bit grayscale BMP, 256 pixels per row, rows bottom-up
    @Override
    public boolean generateImg(byte[] data, String filePath) {
        if (data == null || data.length == 0 || filePath == null || filePath.isEmpty()) {
            return false;
        }
        // Number of whole 256-byte rows. For example, 65536 bytes give 256 rows.
        int iin = data.length / 256;
        byte[] byteData;
        byte[] buffer = new byte[1078];

        // "BM" signature that opens every BMP file.
        buffer[0] = 0x42;
        buffer[1] = 0x4D;

        // File size is the 1078-byte header plus the data; each header int is stored in reverse
        // order of ByteCodec.intToBytes' output.
        byte[] fileSizes = ByteCodec.intToBytes(1078 + data.length);
        for (int i = 0; i < 4; i++) {
            buffer[i + 2] = fileSizes[3 - i];
        }
        buffer[6] = 0x00;
        buffer[7] = 0x00;
        buffer[8] = 0x00;
        buffer[9] = 0x00;
        // Pixel data offset 1078 = 14-byte file header + 40-byte info header + 256 palette entries
        // of 4 bytes.
        byte[] bs1 = ByteCodec.intToBytes(1078);
        for (int i = 0; i < 4; i++) {
            buffer[i + 10] = bs1[3 - i];
        }
        // 0x28 = 40, the size of the BITMAPINFOHEADER.
        fileSizes = ByteCodec.intToBytes(0x28);
        for (int i = 0; i < 4; i++) {
            buffer[i + 14] = fileSizes[3 - i];
        }
        // Width is fixed at 256 pixels, one row per 256 data bytes.
        bs1 = ByteCodec.intToBytes(256);
        for (int i = 0; i < 4; i++) {
            buffer[i + 18] = bs1[3 - i];
        }
        // A positive height tells BMP readers that rows are stored bottom-up.
        bs1 = ByteCodec.intToBytes(iin);
        for (int i = 0; i < 4; i++) {
            buffer[i + 22] = bs1[3 - i];
        }
        // One colour plane, and 8 bits per pixel at offset 28 so that each byte indexes the
        // palette.
        buffer[26] = 1;
        buffer[27] = 0x00;
        buffer[28] = 8;
        buffer[29] = 0x00;
        buffer[30] = 0x00;
        buffer[31] = 0x00;
        buffer[32] = 0x00;
        buffer[33] = 0x00;
        int size = data.length;
        // Compression 0 at bytes 30 to 33 and an image size of 0 at bytes 34 to 37, which BMP
        // allows for uncompressed images.
        for (int i = 0; i < 4; i++) {
            buffer[i + 34] = 0x00;
        }
        for (int i = 0; i < 16; i++) {
            buffer[i + 38] = 0x00;
        }
        // Grey palette in which entry i has blue, green and red all equal to i, so each pixel byte
        // is its own grey level.
        for (int i = 0; i < 0x100; i++) {
            byte value = (byte) i;
            buffer[(4 * i) + 54] = value;
            buffer[(4 * i) + 55] = value;
            buffer[(4 * i) + 56] = value;
            buffer[(4 * i) + 57] = 0x0;
        }
        //创建图片数据包
        byteData = new byte[1078 + size];
        //数值拷贝
        for (int i = 0; i < 1078; i++) {
            byteData[i] = buffer[i];
        }
        //将源数据叠加在图片头数据后
        for (int i = 0; i < iin; i++) {
            for (int ii = 0; ii < 256; ii++) {
                byteData[(i * 256) + 1078 + ii] = data[size - ((i + 1) * 256) + ii];
            }
        }

        // Returns true only when the file on disk holds the whole image. Write errors are printed
        // by writeFile.
        writeFile(filePath, byteData);
        // Success is judged from the file on disk, because writeFile reports nothing to its
        // caller.
        File imgFile = new File(filePath);
        return imgFile.isFile() && imgFile.length() == byteData.length;
    }

    /**
     * Creates the file if absent and overwrites its contents; exceptions are printed rather than
     * rethrown, and the stream is closed in finally.
     */
    public final void writeFile(String name, byte[] bytes) {
        OutputStream output = null;
        try {
            File file = new File(name);
            if (!file.exists()) {
                file.createNewFile();
            }
            output = new FileOutputStream(file);
            output.write(bytes, 0, bytes.length);


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class EnrollThread extends Thread {

        /**
         * Set by getData and read by run for the completion message: the device's code on success,
         * failCode on error, timeoutCode on stop.
         */
        public int code = -1;

        public final byte[] getData() {
            code = -1;
            int ret = enroll();

            // The enroll command's own return code is also shown to the callback as status text.
            sendStatus(ret, enrollWhat);

            while (true) {

                final byte[] result = responseContinue();
                int status = ByteCodec.bytesToInt(Arrays.copyOfRange(result, 0, 4));
                sendStatus(status, enrollWhat);
                switch (status) {
                    case 0:
                        // Enroll success layout: bytes 4 to 8 give the template length, bytes 8 to
                        // 12 a code, and the template starts at 12. A length of 498 yields bytes
                        // 12 to 510.
                        code = ByteCodec.bytesToInt(Arrays.copyOfRange(result, 8, 12));
                        byte[] ddata = Arrays.copyOfRange(result, 12, 12 + ByteCodec.bytesToInt(Arrays.copyOfRange(result, 4, 8)));
                        return ddata;
                    default:
                        if (status < 0) {
                            code = failCode;
                            if (debugEnabled) Log.i("FingerprintWithFIPS", "ThreadEnroll==>getData() 采集完成 失败");
                            // A negative status sends two cancels, as on abort, and returns null
                            // with failCode.
                            responseCancel();
                            responseCancel();
                            return null;
                        }
                        break;
                }

                // Checked after each response, so a stop request takes effect only once the device
                // has answered; status 201 is posted before the timeout result.
                if (!running) {
                    responseCancel();
                    responseCancel();
                    code = timeoutCode;
                    sendStatus(201, enrollWhat);
                    return null;
                }

            }


        }

        @Override
        public void run() {
            // The result is posted before the flags reset, and the handler delivers it later on
            // its own thread.
            stopped = false;
            byte[] data = getData();
            sendResult(enrollWhat, data, code);
            stopped = true;
            running = false;
        }
    }

    public class GrabThread extends Thread {
        public int code = -1;

        public final byte[] getData() {
            if (debugEnabled) Log.i("FingerprintWithFIPS", "ThreadGRAB==>getData()");
            // Image chunks are gathered into this fixed 100000-byte buffer, and n counts the
            // filled bytes.
            byte[] data = new byte[100000];
            int ret = grab();
            sendStatus(ret, grabWhat);
            // Progress starts at 0 right after the grab command's status is posted.
            sendProgress(0, grabWhat);
            int n = 0;
            while (true) {
                final byte[] result = responseContinue();
                int status = ByteCodec.bytesToInt(Arrays.copyOfRange(result, 0, 4));
                sendStatus(status, grabWhat);
                switch (status) {
                    // Status 0 ends the grab, returning the first n buffered bytes with progress
                    // 100.
                    case 0:
                        sendProgress(100, grabWhat);
                        code = successCode;
                        byte[] data1 = Arrays.copyOf(data, n);
                        return data1;
                    // Status 0x65 carries a chunk whose length is in bytes 4 to 8. Progress is n
                    // as a percentage of 95000; for example, n = 47500 gives 50.
                    case 0x65:
                        byte[] ddata = Arrays.copyOfRange(result, 8, 8 + ByteCodec.bytesToInt(Arrays.copyOfRange(result, 4, 8)));
                        for (int i = 0; i < ddata.length; i++) {
                            data[n] = ddata[i];
                            n++;
                        }
                        float fa = (float) n;
                        float fp = (fa / 95000.00F) * 100.00f;
                        if (fp > 0) {
                            sendProgress((int) fp, grabWhat);
                        }

                        break;
                    // Status 0x2F is skipped, and polling continues.
                    case 0x2F:
                        break;
                    default:
                        if (status < 0) {
                            responseCancel();
                            code = failCode;
                            return null;
                        }
                        if (debugEnabled)
                            Log.i("FingerprintWithFIPS", "ThreadGRAB==>getData() 重新采集图片");
                        // Any other positive status discards the gathered bytes and restarts both
                        // the buffer and the progress at 0.
                        sendProgress(0, grabWhat);
                        n = 0;
                        break;

                }

                // A stop request sends two cancels, reports status 201, and returns null with
                // timeoutCode.
                if (!running) {
                    responseCancel();
                    responseCancel();
                    sendStatus(201, grabWhat);
                    code = timeoutCode;
                    return null;
                }

            }


        }

        @Override
        public void run() {

            stopped = false;

            byte[] data = getData();
            sendResult(grabWhat, data, code);

            stopped = true;
            running = false;

        }
    }

    public class PtCaptureThread extends Thread {

        public int code = -1;

        public final byte[] getData() {
            int ret = ptCapture();
            sendStatus(ret, ptCaptureWhat);

            while (true) {

                final byte[] result = responseContinue();
                int status = ByteCodec.bytesToInt(Arrays.copyOfRange(result, 0, 4));
                sendStatus(status, ptCaptureWhat);
                switch (status) {
                    case 0:
                        // A success response shorter than 10 bytes is treated as failure, with one
                        // cancel.
                        if (result.length < 10) {
                            code = failCode;
                            responseCancel();
                            return null;
                        }
                        // Template length comes from bytes 4 to 8; the template itself starts at
                        // byte 8.
                        int n = ByteCodec.bytesToInt(Arrays.copyOfRange(result, 4, 8));
                        if (debugEnabled)
                            Log.i("FingerprintWithFIPS", "ThreadPtCapture==>getData() result.leng=" + result.length + " templateSize=" + n);
                        byte[] ddata = Arrays.copyOfRange(result, 8, 8 + n);
                        code = successCode;
                        return ddata;
                    default:
                        // A negative status sends a single cancel, unlike the two sent on a stop
                        // request.
                        if (status < 0) {
                            code = failCode;
                            if (debugEnabled)
                                Log.i("FingerprintWithFIPS", "ThreadPtCapture==>getData() 采集完成 失败");
                            responseCancel();
                            return null;
                        }
                        break;
                }

                if (!running) {
                    responseCancel();
                    responseCancel();
                    sendStatus(201, ptCaptureWhat);
                    code = timeoutCode;
                    return null;
                }

            }


        }

        @Override
        public void run() {
            stopped = false;
            byte[] data = getData();
            if (debugEnabled) {
                if (data == null) {
                    Log.i("FingerprintWithFIPS", "ThreadPtCapture==>getData()==null");
                } else {
                    Log.i("FingerprintWithFIPS", "ThreadPtCapture==>getData() data.len=" + data.length);
                }

                if (ptCaptureCallBack == null)
                    Log.i("FingerprintWithFIPS", "ThreadPtCapture==>ptCaptureCallBack==null");
            }
            sendResult(ptCaptureWhat, data, code);
            stopped = true;
            running = false;
        }
    }

    public class VerifyAllThread extends Thread {

        public int getData() {
            // The verifyALL return code is ignored; only later responses decide the outcome.
            verifyALL();


            while (true) {

                final byte[] result = responseContinue();
                int status = ByteCodec.bytesToInt(Arrays.copyOfRange(result, 0, 4));
                sendStatus(status, identificationWhat);
                switch (status) {
                    case 0:
                        // On status 0 the int at bytes 8 to 12 becomes the result code, and any
                        // non-negative value counts as a match in the handler.
                        int n = ByteCodec.bytesToInt(Arrays.copyOfRange(result, 8, 12));
                        return n;
                    // Status 0x30 ends the search with cancelCode -3.
                    case 0x30:
                        return cancelCode;
                    default:
                        if (status < 0) {
                            responseCancel();
                            return failCode;
                        }
                        break;
                }

                if (!running) {
                    responseCancel();
                    responseCancel();
                    sendStatus(201, identificationWhat);
                    return timeoutCode;
                }

            }
        }

        @Override
        public void run() {
            stopped = false;
            int iresultCode = getData();

            if (debugEnabled) {
                if (identificationCallBack == null)
                    Log.i("FingerprintWithFIPS", "ThreadVerifyALL==>verifyALLCallBack==null");
            }
            // No payload is sent; the whole outcome travels in arg2.
            sendResult(identificationWhat, null, iresultCode);
            stopped = true;
            running = false;
        }
    }

    public class TemplateVerifyThread extends Thread {

        public char[] data;

        public TemplateVerifyThread(char[] data) {
            this.data = data;
        }

        public int getData(char[] data) {
            // The template's full length is sent, and the Verify return code is ignored.
            Verify(data, data.length);


            while (true) {

                final byte[] result = responseContinue();
                int status = ByteCodec.bytesToInt(Arrays.copyOfRange(result, 0, 4));
                sendStatus(status, templateVerifyWhat);
                switch (status) {
                    // Status 0 ends verification with successCode; 0x30 gives cancelCode; a
                    // negative status gives failCode after one cancel.
                    case 0:
                        return successCode;
                    case 0x30:
                        return cancelCode;
                    default:
                        if (status < 0) {
                            responseCancel();
                            return failCode;
                        }
                        break;
                }

                if (!running) {
                    responseCancel();
                    responseCancel();
                    sendStatus(201, templateVerifyWhat);
                    return timeoutCode;
                }

            }


        }

        @Override
        public void run() {
            stopped = false;
            int result = getData(data);

            if (debugEnabled) {
                if (templateVerifyCallBack == null)
                    Log.i("FingerprintWithFIPS", "ThreadTemplateVerify==>templateVerifyCallBack==null");
            }
            // The handler treats only successCode as a successful verify.
            sendResult(templateVerifyWhat, null, result);
            stopped = true;
            running = false;
        }
    }

    /**
     * The completion message is dropped entirely when no callback is registered for this
     * operation. Message.obtain reuses pooled messages, which the handler's Looper recycles after
     * dispatch.
     */
    public final void sendResult(final int what, Object result, final int code) {
        if (isCallBackMissing(what)) {
            return;
        }

        Message message = Message.obtain();
        message.arg1 = stateC;
        message.arg2 = code;
        message.obj = result;
        message.what = what;

        handler.sendMessage(message);

    }

    /**
     * Progress travels in arg2 with no payload; only the grab operation sends it.
     */
    public final void sendProgress(final int progress, final int what) {
        if (isCallBackMissing(what)) {
            return;
        }

        if (debugEnabled) Log.i("FingerprintWithFIPS", "progress=" + progress);
        Message message = Message.obtain();
        message.arg1 = stateA;
        message.arg2 = progress;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Converts the status code to text on the worker thread; the handler passes that text to
     * messageInfo.
     */
    public final void sendStatus(final int status, final int what) {
        if (isCallBackMissing(what)) {
            return;
        }

        if (debugEnabled) Log.i("FingerprintWithFIPS", "iStatus=" + status);
        Message message = Message.obtain();
        message.arg1 = stateB;
        message.what = what;
        message.obj = FingerprintWithFIPS.getStatusMsg(status);
        handler.sendMessage(message);

    }

    /**
     * A what value that matches no operation returns false, so its messages are still posted and
     * then ignored by the handler.
     */
    public final boolean isCallBackMissing(int what) {
        if (what == grabWhat) {
            if (grabCallBack == null) {
                if (debugEnabled) Log.i("FingerprintWithFIPS", "what==iGRAB && grabCallBack==null");
                return true;
            }
        } else if (what == enrollWhat) {
            if (enrollCallBack == null) {
                if (debugEnabled) Log.i("FingerprintWithFIPS", "what==iENROLLL && enrollCallBack==null");
                return true;
            }
        } else if (what == ptCaptureWhat) {
            if (ptCaptureCallBack == null) {
                if (debugEnabled) Log.i("FingerprintWithFIPS", "what==iPTCAPTURE && ptCaptureCallBack==null");
                return true;
            }
        } else if (what == identificationWhat) {
            if (identificationCallBack == null) {
                if (debugEnabled) Log.i("FingerprintWithFIPS", "what==iIDENTIFICATION && identificationCallBack==null");
                return true;
            }
        } else if (what == templateVerifyWhat) {
            if (templateVerifyCallBack == null) {
                if (debugEnabled) Log.i("FingerprintWithFIPS", "what==iTEMPLATEVERIFY && templateVerifyCallBack==null");
                return true;
            }
        }
        return false;
    }
}
