/*
 * Runs a Morpho fingerprint module through the vendor device API and turns each blocking device
 * call into an asynchronous operation that reports back through callbacks. A start method
 * (capture, compressed capture, identification, template verify, enroll) sets the static running
 * flag and starts a worker thread. That thread starts a MessageMonitorThread, which forwards live
 * module status, and, if a timeout is set, a TimeoutThread that stops the module when time runs
 * out. It then makes the blocking call and clears running. All results go out as Handler messages
 * keyed by operation (what 2 to 5) and kind (arg1 2 for status, 3 for completion), so callbacks
 * run on the handler's looper thread, not on the worker.
 */
package fingerprint;

import config.DeviceSettings;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rscja.deviceapi.FingerprintWithMorpho;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithMorpho;
import com.rscja.team.mtk.deviceapi.DeviceAPI;

import util.ByteCodec;

import java.io.File;
import java.util.Arrays;

/**
 * Process-wide singleton, reached through getInstance(); the running flag is static, so only one
 * device operation can be in progress at a time.
 */
public class MorphoFingerprintDevice extends BaseFingerprintDevice implements IFingerprintWithMorpho {
    /**
     * Set lazily by getInstance(); a constructor call made directly does not update it.
     */
    public static MorphoFingerprintDevice instance;
    /**
     * Read once from ByteCodec.DEBUG when the class loads; it only gates Log.i output.
     */
    public static boolean debugEnabled = ByteCodec.DEBUG;
    /**
     * Busy flag shared by every start method and by the monitor and timeout threads, whose loops
     * run only while it is true; volatile so those threads see the worker clear it.
     */
    public static volatile boolean running = false;
    /**
     * Frame sequence number passed to the device; advanceSeq keeps it within 0..255.
     */
    public char seq;
    /**
     * Message "what" ids 1 to 5; the handler switch, isCallbackMissing and the worker threads use
     * the matching literals or the mode fields rather than these fields.
     */
    public final int msgIdle;
    public FingerprintWithMorpho.PtCaptureCallBack ptCaptureCallBack;
    public final int msgPtCapture;
    public FingerprintWithMorpho.TemplateVerifyCallBack templateVerifyCallBack;
    public final int msgTemplateVerify;
    /**
     * Result codes sent as arg2 of a completion message; the callbacks receive them as their last
     * argument.
     */
    public int successCode;
    public int timeoutCode;
    public int failureCode;
    public int errorCode;
    /**
     * modeTwo is used as arg1 for status messages and modeThree for completion messages; because
     * they also equal 2 and 3, they double as the enroll and capture "what" ids in several calls.
     */
    public final int modeOne;
    public final int modeTwo;
    public final int modeThree;
    /**
     * Built with the no-argument Handler constructor, which binds to the Looper of the thread that
     * runs the constructor; getInstance() must therefore first be called on a thread that has a
     * Looper, typically the main thread.
     */
    public Handler handler;
    /**
     * Seconds before TimeoutThread stops the module; 0 (the default) means no timeout thread is
     * started.
     */
    public int timeoutSeconds;
    public FingerprintWithMorpho.EnrollCallBack enrollCallBack;
    public final int msgEnroll;
    public FingerprintWithMorpho.IdentificationCallBack identificationCallBack;
    public final int msgIdentification;
    public DeviceSettings config;

    public MorphoFingerprintDevice() {
        this.seq = 0;
        this.msgIdle = 1;
        this.msgEnroll = 2;
        this.ptCaptureCallBack = null;
        this.msgPtCapture = 3;
        this.msgIdentification = 4;
        this.templateVerifyCallBack = null;
        this.msgTemplateVerify = 5;
        this.successCode = 0;
        this.timeoutCode = -2;
        this.failureCode = -1;
        this.errorCode = -3;
        this.modeOne = 1;
        this.modeTwo = 2;
        this.modeThree = 3;
        // Dispatches messages from sendMsg and notifyComplete. For each operation, arg1 == modeTwo
        // carries an Integer status that becomes messageInfo(text, status), and arg1 == modeThree
        // carries the result that becomes onComplete.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!MorphoFingerprintDevice.debugEnabled) {
                } else {
                    Log.i("DeviceAPI_Fingerprint", "handler---->handleMessage");

                }
                // what selects the callback: 2 enroll, 3 capture, 4 identification, 5 template
                // verify, 1 idle (ignored); any other value falls through with nothing done.
                switch (msg.what) {
                    case 2:
                        if (getEnrollCallBack(MorphoFingerprintDevice.this) != null) {
                            if (msg.arg1 == modeTwo) {
                                int status;
                                // obj was boxed from an int in sendMsg, so toString and parseInt
                                // recover the same status, which getStatusMsg turns into display
                                // text.
                                status = Integer.parseInt(msg.obj.toString());
                                getEnrollCallBack(MorphoFingerprintDevice.this).messageInfo(FingerprintWithMorpho.getStatusMsg(status), status);
                            } else {
                                if (msg.arg1 == modeThree) {
                                    // For a completion, notifyComplete stored a Boolean, so
                                    // parseBoolean reads it back; arg2 holds the success/failure
                                    // code.
                                    boolean success = Boolean.parseBoolean(msg.obj.toString());
                                    getEnrollCallBack(MorphoFingerprintDevice.this).onComplete(success, msg.arg2);
                                    break;
                                }
                            }
                        }
                        break;
                    // The same capture message serves both startPtCapture and
                    // startPtCapturePKComp.
                    case 3:
                        if (getPtCaptureCallBack(MorphoFingerprintDevice.this) != null) {
                            if (msg.arg1 == modeTwo) {
                                int status = Integer.parseInt(msg.obj.toString());
                                getPtCaptureCallBack(MorphoFingerprintDevice.this).messageInfo(FingerprintWithMorpho.getStatusMsg(status), status);
                            } else {
                                if (msg.arg1 != modeThree)
                                    break;
                                // A null array means the capture failed, and onComplete gets false
                                // with no data; otherwise the raw template bytes go out unchanged.
                                byte[] data = (byte[]) msg.obj;
                                if (data == null) {
                                    getPtCaptureCallBack(MorphoFingerprintDevice.this).onComplete(false, null, msg.arg2);
                                    break;
                                } else {
                                    getPtCaptureCallBack(MorphoFingerprintDevice.this).onComplete(true, data, msg.arg2);
                                    break;
                                }
                            }
                        }
                        break;
                    case 1:

                        break;
                    // Identification completion carries a String[] of {id, name} or null; the id
                    // string is parsed back to an int for the callback, and failure reports id -1
                    // and an empty name.
                    case 4:
                        if (MorphoFingerprintDevice.isDebug()) {
                            Log.i("DeviceAPI_Fingerprint", "iIDENTIFICATION");
                        }
                        if (getIdentificationCallBack(MorphoFingerprintDevice.this) == null) {
                            if (!MorphoFingerprintDevice.isDebug()) {
                                break;
                            } else {
                                Log.i("DeviceAPI_Fingerprint", "identificationCallBack==null");

                            }
                        } else {
                            if (MorphoFingerprintDevice.isDebug()) {
                                Log.i("DeviceAPI_Fingerprint", "identificationCallBack2222 msg.arg1=" + msg.arg1);

                            }
                            if (msg.arg1 == modeTwo) {
                                if (MorphoFingerprintDevice.isDebug()) {
                                    Log.i("DeviceAPI_Fingerprint", "发送消息");
                                }
                                int status = Integer.parseInt(msg.obj.toString());
                                getIdentificationCallBack(MorphoFingerprintDevice.this).messageInfo(FingerprintWithMorpho.getStatusMsg(status), status);
                                if (MorphoFingerprintDevice.debugEnabled) {
                                    Log.i("DeviceAPI_Fingerprint", "发送消息完成");

                                }
                            } else {
                                if (msg.arg1 != modeThree)
                                    break;
                                String[] array = (String[]) msg.obj;
                                if (array != null) {
                                    getIdentificationCallBack(MorphoFingerprintDevice.this).onComplete(true, Integer.parseInt(array[0]), array[1], msg.arg2);
                                    break;
                                } else {
                                    getIdentificationCallBack(MorphoFingerprintDevice.this).onComplete(false, -1, "", msg.arg2);
                                    break;
                                }
                            }
                        }
                        break;
                    // Template verify messages are sent even though isCallbackMissing does not
                    // check this callback, so the null test here is what keeps a missing callback
                    // from being called.
                    case 5:
                        if (getTemplateVerifyCallBack(MorphoFingerprintDevice.this) == null) {
                            break;
                        } else if (msg.arg1 == modeTwo) {
                            int status = Integer.parseInt(msg.obj.toString());
                            getTemplateVerifyCallBack(MorphoFingerprintDevice.this).messageInfo(FingerprintWithMorpho.getStatusMsg(status), status);
                            break;
                        } else {
                            if (msg.arg1 != modeThree)
                                break;
                            boolean verify = Boolean.parseBoolean(msg.obj.toString());
                            getTemplateVerifyCallBack(MorphoFingerprintDevice.this).onComplete(verify, msg.arg2);
                            break;
                        }
                }
                return;
            }
        };
        this.timeoutSeconds = 0;
        // Port and module name used later by init() and free() are read from this settings object.
        this.config = DeviceSettings.getInstance();

    }

    /**
     * Increments the sequence and wraps anything above 255 to 0. The workers first set 256, so the
     * next call computes 257, wraps, and every operation starts with sequence 0.
     */
    private synchronized char advanceSeq() {
        char sequence = this.seq;
        sequence++;
        char c = sequence;
        this.seq = c;
        if (c > 255) {
            this.seq = (char) 0;
        }
        return this.seq;
    }

    /**
     * 获取指纹模块实例
     *
     * @return 成功返回MorphoFingerprintDevice，失败返回null
     */
    public static synchronized MorphoFingerprintDevice getInstance() {
        // Double-checked creation inside an already synchronized method, so the constructor (and
        // the Handler it builds) runs at most once.
        if (MorphoFingerprintDevice.instance == null) {
            synchronized (MorphoFingerprintDevice.class) {
                if (MorphoFingerprintDevice.instance == null) {
                    try {
                        // the constructor declares no exception; this keeps the catch clause valid
                        if (false) {
                            throw (ConfigurationException) null;
                        }
                        MorphoFingerprintDevice.instance = new MorphoFingerprintDevice();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return MorphoFingerprintDevice.instance;
    }


    /**
     * Sends a status (progress) message for the operation given by arg1, which becomes msg.what;
     * status is boxed into obj and the message is marked modeTwo. The message is dropped when that
     * operation's callback is unset.
     */
    private void sendMsg(int status, int arg1) {
        if (this.isCallbackMissing(arg1)) {
            return;
        } else {

            if (MorphoFingerprintDevice.debugEnabled) {
                Log.i("DeviceAPI_Fingerprint", "sendMsg msg=" + status);
            }

            Message message = Message.obtain();
            message.arg1 = modeTwo;
            message.what = arg1;
            message.obj = status;
            handler.sendMessage(message);
        }

    }


    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * Returns true when the callback for the given "what" is null, checking only 2 (enroll), 3
     * (capture) and 4 (identification); for 5 or any other id it returns false and the message is
     * sent.
     */
    private boolean isCallbackMissing(int msg) {
        boolean flag = true;
        if (msg == modeTwo && enrollCallBack == null) {
            if (debugEnabled) {
                Log.i("DeviceAPI_Fingerprint", "what==iENROLLL && enrollCallBack==null");
            }
        } else if (msg == modeThree && ptCaptureCallBack == null) {
            if (debugEnabled) {
                Log.i("DeviceAPI_Fingerprint", "what==iPTCAPTURE && ptCaptureCallBack==null");
            }
        } else {
            if (msg == 4 && identificationCallBack == null) {
                if (debugEnabled) {
                    Log.i("DeviceAPI_Fingerprint", "what==iIDENTIFICATION && identificationCallBack==null");
                }

                return flag;
            }
            flag = false;
        }
        return flag;
    }


    /**
     * The static helpers that take a presenter read a field or forward to an instance method on
     * the given object; the worker threads call them with MorphoFingerprintDevice.this.
     */
    public static FingerprintWithMorpho.EnrollCallBack getEnrollCallBack(MorphoFingerprintDevice presenter) {
        return presenter.enrollCallBack;
    }

    public static int getTimeoutSeconds(MorphoFingerprintDevice presenter) {
        return presenter.timeoutSeconds;
    }

    public static void notifyComplete(MorphoFingerprintDevice presenter, boolean complete, String arg1, String arg2, byte[] data, int code, int index) {
        presenter.notifyComplete(complete, arg1, arg2, data, code, index);
    }


    public static boolean isRunning() {
        return running;
    }

    public static boolean setRunning(boolean running) {
        MorphoFingerprintDevice.running = running;
        return running;
    }

    /**
     * Writes the sequence directly with no wrap, so a value above 255 stays until getSeq advances
     * it.
     */
    public static char setSeq(MorphoFingerprintDevice presenter, char seq) {
        presenter.seq = (char) seq;
        return seq;
    }

    /**
     * Advances before returning, so it yields the next sequence rather than the stored one.
     */
    public static char getSeq(MorphoFingerprintDevice presenter) {
        return presenter.advanceSeq();
    }

    public static byte[] invokeCapture(MorphoFingerprintDevice presenter, char seq, char type) {
        return presenter.capture(seq, type);
    }

    public static void notifyStatus(MorphoFingerprintDevice presenter, int status, int code) {
        presenter.sendMsg(status, code);
    }

    public static int getSuccessCode(MorphoFingerprintDevice presenter) {
        return presenter.successCode;
    }


    public static byte[] invokeCapturePKComp(MorphoFingerprintDevice presenter, char seq, char type) {
        return presenter.capturePKComp(seq, type);
    }

    public static byte[] invokeVerifyPKComp(MorphoFingerprintDevice presenter, char seq, byte[] template, int size) {
        return presenter.verifyPKComp(seq, template, size);
    }

    public static FingerprintWithMorpho.PtCaptureCallBack getPtCaptureCallBack(MorphoFingerprintDevice presenter) {
        return presenter.ptCaptureCallBack;
    }

    public static int invokeEnroll(MorphoFingerprintDevice presenter, int id, String name, char seq, String path, String filename) {
        return presenter.enroll(id, name, seq, path, filename);
    }

    public static int getErrorCode(MorphoFingerprintDevice presenter) {
        return presenter.errorCode;
    }


    public static String[] invokeIdentify(MorphoFingerprintDevice presenter, char seq) {
        return presenter.identify(seq);
    }

    public static boolean invokeStop(MorphoFingerprintDevice presenter) {
        return presenter.stop();
    }

    public static FingerprintWithMorpho.IdentificationCallBack getIdentificationCallBack(MorphoFingerprintDevice presenter) {
        return presenter.identificationCallBack;
    }

    public static FingerprintWithMorpho.TemplateVerifyCallBack getTemplateVerifyCallBack(MorphoFingerprintDevice presenter) {
        return presenter.templateVerifyCallBack;
    }

    public static int getFailureCode(MorphoFingerprintDevice presenter) {
        return presenter.failureCode;
    }


    /**
     * Blocking device call; the returned array starts with a 4-byte status, and on status 0 a
     * 4-byte length follows with the template bytes after it, as PtCaptureThread parses it.
     */
    public final byte[] capture(char sequence, char type) {
        return getDeviceApi().MorphoCapture(sequence, type);
    }

    public final byte[] capturePKComp(char sequence, char type) {
        return getDeviceApi().MorphoCapturePKComp(sequence, type);
    }

    /**
     * Encodes id and name as length-prefixed char arrays and starts a blocking enroll; returns 0
     * on success or the device's error value unchanged.
     */
    public final int enroll(int id, String name, char sequence, String path, String filename) {
        int j;
        int result;
        char[] username;
        // Example: id 42 gives "42", so data01 becomes {2, '4', '2'}; a name "Ann" gives data02
        // {3, 'A', 'n', 'n'}. The prefix is cast to char, so lengths above 65535 would not fit.
        char[] idArray = ("" + id).toCharArray();
        username = name.toCharArray();
        char[] data01 = new char[idArray.length + 1];
        data01[0] = (char) idArray.length;
        for (j = 0; j < idArray.length; j++) {
            data01[(j + 1)] = idArray[j];
        }
        char[] data02 = new char[username.length + 1];
        data02[0] = (char) username.length;
        for (j = 0; j < username.length; j++) {
            data02[(j + 1)] = username[j];
        }
        char[] data03 = data02;

        String filePathName;
        int withfast;

        // An image file is requested (flag 1) only when both path and filename are non-empty,
        // joined with the platform separator; otherwise an empty path and flag 0 are passed.
        if (path != null && path.length() > 0 && filename != null && filename.length() > 0) {
            filePathName = path + File.separator + filename;
            withfast = 1;
            result = getDeviceApi().MorphoEnroll(sequence, data01, data03, filePathName, withfast);
        } else {
            filePathName = "";
            withfast = 0;
            result = getDeviceApi().MorphoEnroll(sequence, data01, data03, filePathName, withfast);
        }

        if (result == 0) {
            Log.i("DeviceAPI_Fingerprint", "morphoEnroll() succ");
            return 0;
        } else {
            Log.e("DeviceAPI_Fingerprint", "morphoEnroll() err:" + result);
        }
        return result;
    }


    /**
     * Runs a blocking identification and returns {id, name} on success, or a one-element array
     * holding the status as text on failure; IdentificationThread tells the two apart by length.
     */
    public final String[] identify(char sequence) {

        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "morphoIdentify() begin");
        }

        byte[] result;

        result = getDeviceApi().MorphoIdentify((char) sequence);
        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "morphoIdentify() end");
        }

        // Bytes 0..3 are the status, decoded by ByteCodec.bytesToInt.
        byte[] bArr1 = Arrays.copyOfRange(result, 0, 4);
        int status = ByteCodec.bytesToInt(bArr1);
        if (status == 0) {
            String[] strArr = new String[2];
            // Byte 4 is the id length L, read unsigned with & 255, and the id occupies bytes
            // 5..5+L-1.
            byte[] id = Arrays.copyOfRange(result, 5, ((result[4] & 255) + 5));
            // The byte right after the id is the name length N, and the name follows it. Example:
            // L = 3 and N = 4 put the id at 5..7, N at 8 and the name at 9..12.
            byte[] name = Arrays.copyOfRange(result, (((result[4] & 255) + 5) + 1), ((((result[4] & 255) + 5) + 1) + (result[(5 + (result[4] & 255))] & 255)));
            char[] idChar = ByteCodec.bytesToChars(id, id.length);
            char[] nameChar = ByteCodec.bytesToChars(name, name.length);
            strArr[0] = new String(idChar);
            strArr[1] = new String(nameChar);
            if (MorphoFingerprintDevice.debugEnabled) {
                Log.i("DeviceAPI_Fingerprint", "morphoIdentify() ok");
            }
            return strArr;
        }

        // On failure the status is returned as text so the caller can parse it back with
        // Integer.parseInt.
        Log.e("DeviceAPI_Fingerprint", "morphoIdentify() err:" + status);
        String[] strArr = new String[1];
        strArr[0] = String.valueOf(status);
        return strArr;

    }

    /**
     * Returns true only when the device reports 0; TimeoutThread calls this to abort the current
     * blocking operation.
     */
    public final boolean stop() {
        boolean ok = getDeviceApi().MorphoStop() == 0;
        return ok;
    }


    /**
     * Sends the completion message for the operation "what" given by index, with arg1 modeThree
     * and the result code in arg2; the payload type depends on the operation and must match what
     * the handler casts it to.
     */
    public final void notifyComplete(boolean complete, String arg1, String arg2, byte[] data, int code, int index) {//回调
        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "---------onComplete-------------");
        }

        if (this.isCallbackMissing(index)) {
            return;
        } else {
            Message message = Message.obtain();
            message.what = index;
            message.arg1 = modeThree;
            message.arg2 = code;
            // Enroll and verify send a Boolean, capture sends the byte array (possibly null), and
            // identification sends {arg1, arg2} or null; any other index sends a null obj.
            switch (index) {
                case 2:
                    message.obj = complete;
                    break;
                case 3:
                    message.obj = data;
                    break;
                case 4:
                    if (complete) {
                        message.obj = new String[]{arg1, arg2};
                        break;
                    } else {
                        message.obj = null;
                        break;
                    }
                case 5:
                    message.obj = complete;
                    break;
            }
            this.handler.sendMessage(message);
        }


    }

    /**
     * Blocking comparison of a stored template against a live finger; the first four bytes of the
     * result are read as the status.
     */
    public byte[] verifyPKComp(char sequence, byte[] template, int size) {
        return getDeviceApi().MorphoVerifyPKComp((char) sequence, template, size);
    }


    /**
     * These setters only store the callback; a callback set to null makes sendMsg and
     * notifyComplete drop enroll, capture and identification messages.
     */
    @Override
    public void setPtCaptureCallBack(FingerprintWithMorpho.PtCaptureCallBack callBack) {
        this.ptCaptureCallBack = callBack;
        return;
    }


    @Override
    public void setIdentificationCallBack(FingerprintWithMorpho.IdentificationCallBack callBack) {
        this.identificationCallBack = callBack;
        return;
    }

    @Override
    public void setTemplateVerifyCallBack(FingerprintWithMorpho.TemplateVerifyCallBack callBack) {
        this.templateVerifyCallBack = callBack;
        return;
    }

    @Override
    public void setPtEnrollCallBack(FingerprintWithMorpho.EnrollCallBack callBack) {
        this.enrollCallBack = callBack;
        return;
    }


    /**
     * Opens the module on the configured port and module name, with 9600 passed to the device as
     * given; the initialized flag is set only on a 0 result.
     */
    @Override
    public synchronized boolean init() {

        int ret = getDeviceApi().MorphoFingerInit(config.getPort(), config.getModuleName(), 9600);
        if (ret == 0) {
            Log.i("DeviceAPI_Fingerprint", "initMorpho() succ");
            setInitialized(true);
            return true;
        } else {
            Log.e("DeviceAPI_Fingerprint", "initMorpho() err:" + ret);
        }
        //返回失败
        return false;
    }

    /**
     * Releases the configured port and clears the initialized flag only when the device returns 0;
     * on failure the flag is left as it was.
     */
    @Override
    public boolean free() {

        int result = getDeviceApi().MorphoFingerFree(config.getPort());

        if (result == 0) {
            Log.i("DeviceAPI_Fingerprint", "free() succ");
            setInitialized(false);
            return true;
        } else {
            Log.e("DeviceAPI_Fingerprint", "free() err:" + result);
        }
        //返回失败
        return false;
    }

    /**
     * Result layout: 4-byte status, then a 4-byte length j, then j bytes of text decoded with the
     * platform default charset. Example: status 0 and j = 10 give bytes 8..17 as the string.
     */
    @Override
    public synchronized String getMorphoDescriptor() {
        String version = "";
        byte abyte0[] = getDeviceApi().MorphoDescriptor();
        byte abyte1[] = Arrays.copyOfRange(abyte0, 0, 4);
        int i = ByteCodec.bytesToInt(abyte1);
        if (i == 0) {
            // Any non-zero status leaves the result as an empty string rather than reporting an
            // error.
            byte abyte2[] = Arrays.copyOfRange(abyte0, 4, 8);
            int j = ByteCodec.bytesToInt(abyte2);
            byte abyte3[] = Arrays.copyOfRange(abyte0, 8, j + 8);
            version = new String(abyte3);
        }
        return version;
    }

    /**
     * Parsed with the same status/length/text layout as getMorphoDescriptor, and returns an empty
     * string on non-zero status.
     */
    @Override
    public synchronized String getMorphoPIDSN() {
        String s = "";
        byte abyte0[] = getDeviceApi().MorphoPIDSN();
        byte abyte1[] = Arrays.copyOfRange(abyte0, 0, 4);
        int i = ByteCodec.bytesToInt(abyte1);
        if (i == 0) {
            byte abyte2[] = Arrays.copyOfRange(abyte0, 4, 8);
            int j = ByteCodec.bytesToInt(abyte2);
            byte abyte3[] = Arrays.copyOfRange(abyte0, 8, j + 8);
            s = new String(abyte3);
        }
        return s;
    }

    /**
     * Erases all stored fingerprints, but refuses and returns false while another operation holds
     * the running flag.
     */
    @Override
    public boolean morphoEraseAllBase() {
        int ret;
        synchronized (MorphoFingerprintDevice.this) {
            if (isRunning()) {


                return false;

            }
            ret = getDeviceApi().MorphoEraseAllBase();
        }

        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Starts an asynchronous capture; when an operation is already running, status 202 goes to the
     * capture callback and nothing starts.
     */
    @Override
    public void startPtCapture(final boolean withFast) {
        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "StartPtCapture =>runing=" + running);
        }
        if (running) {
            sendMsg(202, modeThree);
        } else {
            // Set here, before the thread starts, so a second call made in the meantime sees the
            // module as busy; the worker clears it when run() finishes.
            running = true;
            class PtCaptureThread extends Thread {
                //用于判断模式
                private char captureFlag = 0;
                /**
                 * Starts as the failure code and is replaced by captureTemplate, so the value
                 * passed to notifyComplete reflects the last device result.
                 */
                private int resultCode = getFailureCode(MorphoFingerprintDevice.this);

                public PtCaptureThread() {
                    if (withFast) {
                        captureFlag = 1;
                    } else {
                        captureFlag = 0;
                    }
                }

                /**
                 * Returns the template bytes on status 0 and null otherwise, and sends the status
                 * as a capture progress message in both cases.
                 */
                private byte[] captureTemplate(char fast) {
                    byte[] data = null;
                    // Setting 256 makes getSeq wrap to 0, so each capture starts from sequence 0.
                    setSeq(MorphoFingerprintDevice.this, (char) 256);
                    byte[] result = invokeCapture(MorphoFingerprintDevice.this, getSeq(MorphoFingerprintDevice.this), fast);
                    byte[] statusBytes = Arrays.copyOfRange(result, 0, 4);
                    // Despite its name, len is the status word: negative and positive values are
                    // both failures, and only 0 means a template follows.
                    int len = ByteCodec.bytesToInt(statusBytes);
                    if (len < 0) {
                        resultCode = getFailureCode(MorphoFingerprintDevice.this);
                        notifyStatus(MorphoFingerprintDevice.this, len, modeThree);
                        return data;
                    }
                    if (len == 0) {
                        resultCode = getSuccessCode(MorphoFingerprintDevice.this);
                        notifyStatus(MorphoFingerprintDevice.this, 0, modeThree);
                        // Bytes 4..7 give the template length n, and the template occupies bytes
                        // 8..8+n-1; for example n = 512 copies bytes 8..519.
                        data = Arrays.copyOfRange(result, 8, ByteCodec.bytesToInt(Arrays.copyOfRange(result, 4, 8)) + 8);
                        return data;
                    }
                    resultCode = getFailureCode(MorphoFingerprintDevice.this);
                    notifyStatus(MorphoFingerprintDevice.this, len, modeThree);
                    return data;

                }


                @Override
                public void run() {
                    // The monitor thread forwards module status while the blocking capture below
                    // runs, and ends once running is cleared.
                    new MessageMonitorThread(modeThree).start();
                    if (getTimeoutSeconds(MorphoFingerprintDevice.this) > 0) {
                        new TimeoutThread(getTimeoutSeconds(MorphoFingerprintDevice.this)).start();
                    }
                    byte[] data = captureTemplate(captureFlag);

                    if (data == null) {
                        notifyComplete(MorphoFingerprintDevice.this, false, "", "", data, resultCode, modeThree);
                    } else {
                        notifyComplete(MorphoFingerprintDevice.this, true, "", "", data, resultCode, modeThree);
                    }
                    // Clearing running here also ends the monitor loop and the timeout thread's
                    // wait.
                    setRunning(false);
                }
            }

            PtCaptureThread ptCaptureThread = new PtCaptureThread();
            ptCaptureThread.start();
        }
        return;
    }


    /**
     * Same flow as startPtCapture, but uses the compressed capture call; results arrive through
     * the same capture callback (what 3).
     */
    @Override
    public void startPtCapturePKComp(final boolean withFast) {
        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "StartPtCapture =>runing=" + running);
        }
        if (running) {
            sendMsg(202, modeThree);
        } else {
            running = true;
            class PtCapturePKCompThread extends Thread {

                private char captureFlag = 0;
                private int resultCode = getFailureCode(MorphoFingerprintDevice.this);

                public PtCapturePKCompThread() {
                    if (withFast) {
                        captureFlag = 1;
                    } else {
                        captureFlag = 0;
                    }
                }

                /**
                 * Same status and length parsing as the plain capture, applied to
                 * MorphoCapturePKComp's result.
                 */
                private byte[] captureTemplate(char fast) {
                    byte[] data = null;
                    setSeq(MorphoFingerprintDevice.this, (char) 256);
                    byte[] result = invokeCapturePKComp(MorphoFingerprintDevice.this, getSeq(MorphoFingerprintDevice.this), fast);
                    byte[] statusBytes = Arrays.copyOfRange(result, 0, 4);
                    int len = ByteCodec.bytesToInt(statusBytes);
                    if (len < 0) {
                        resultCode = getFailureCode(MorphoFingerprintDevice.this);
                        notifyStatus(MorphoFingerprintDevice.this, len, modeThree);
                        return data;
                    }
                    if (len == 0) {
                        resultCode = getSuccessCode(MorphoFingerprintDevice.this);
                        notifyStatus(MorphoFingerprintDevice.this, 0, modeThree);
                        data = Arrays.copyOfRange(result, 8, ByteCodec.bytesToInt(Arrays.copyOfRange(result, 4, 8)) + 8);
                        return data;
                    }
                    resultCode = getFailureCode(MorphoFingerprintDevice.this);
                    notifyStatus(MorphoFingerprintDevice.this, len, modeThree);
                    return data;
                }


                @Override
                public void run() {
                    new MessageMonitorThread(modeThree).start();
                    if (getTimeoutSeconds(MorphoFingerprintDevice.this) > 0) {
                        new TimeoutThread(getTimeoutSeconds(MorphoFingerprintDevice.this)).start();
                    }

                    byte[] data = captureTemplate(captureFlag);
                    if (data == null) {
                        notifyComplete(MorphoFingerprintDevice.this, false, "", "", data, resultCode, modeThree);
                    } else {
                        notifyComplete(MorphoFingerprintDevice.this, true, "", "", data, resultCode, modeThree);

                    }
                    setRunning(false);
                }
            }

            PtCapturePKCompThread ptCapturePKCompThread = new PtCapturePKCompThread();
            ptCapturePKCompThread.start();


        }
        return;
    }


    /**
     * Returns false without sending a stop to the device; a running capture ends when the device
     * returns or when TimeoutThread calls stop().
     */
    @Override
    public boolean stopPtCapture() {
        return false;
    }

    /**
     * Starts an asynchronous 1:N identification; when an operation is already running, status 202
     * goes to the identification callback.
     */
    @Override
    public void startIdentification() {
        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "startIdentify =>runing=" + running);
        }
        if (running) {
            sendMsg(202, 4);
        } else {
            running = true;
            class IdentificationThread extends Thread {
                private String[] identify() {
                    String[] strArr;
                    setSeq(MorphoFingerprintDevice.this, (char) 256);
                    String[] array = invokeIdentify(MorphoFingerprintDevice.this, getSeq(MorphoFingerprintDevice.this));
                    // A two-element array means success; the single-element form holds the failure
                    // status, which is parsed back to an int and sent as progress.
                    if (array.length == 2) {
                        strArr = array;
                        if (debugEnabled) {
                            Log.i("DeviceAPI_Fingerprint", "ThreadIdentification 11");
                        }
                        notifyStatus(MorphoFingerprintDevice.this, 0, 4);

                    } else {
                        if (debugEnabled) {
                            Log.i("DeviceAPI_Fingerprint", "ThreadIdentification 22");
                        }
                        notifyStatus(MorphoFingerprintDevice.this, Integer.parseInt(array[0]), 4);

                        return null;
                    }
                    return strArr;
                }

                @Override
                public void run() {
                    // Uses literal 4 for both the monitor and the messages, the identification
                    // "what" id.
                    new MessageMonitorThread(4).start();
                    if (getTimeoutSeconds(MorphoFingerprintDevice.this) > 0) {
                        new TimeoutThread(getTimeoutSeconds(MorphoFingerprintDevice.this)).start();
                    }

                    String[] strArr = identify();
                    if (debugEnabled) {
                        Log.i("DeviceAPI_Fingerprint", "getData()执行完成");
                    }
                    if (strArr == null) {
                        // Failure is reported with errorCode (-3), unlike the other workers, which
                        // use failureCode (-1).
                        notifyComplete(MorphoFingerprintDevice.this, false, "", "", null, getErrorCode(MorphoFingerprintDevice.this), 4);
                    } else {
                        notifyComplete(MorphoFingerprintDevice.this, true, strArr[0], strArr[1], null, getSuccessCode(MorphoFingerprintDevice.this), 4);
                    }
                    setRunning(false);
                }
            }

            new IdentificationThread().start();
        }
    }


    /**
     * Returns false without calling the device, the same as stopPtCapture.
     */
    @Override
    public boolean stopIdentification() {
        return false;
    }


    /**
     * Synchronized, so the running check and set cannot interleave with another call of this
     * method.
     */
    @Override
    public synchronized void startTemplateVerify(byte[] template, int size) {
        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "StartTemplateVerify =>runing=" + running);
        }
        // Only size 0 starts a verify; any other size sends status 203 and returns. The worker
        // passes template.length to the device instead of size, and a null template would fail
        // there.
        if (size != 0) {
            sendMsg(203, 5);
        } else if (running) {
            sendMsg(202, 5);
        } else {
            running = true;

            class TemplateVerifyThread extends Thread {
                private byte[] template;

                public TemplateVerifyThread(byte[] data) {
                    template = data;
                }

                /**
                 * Returns true only for device status 0; the status is also sent as progress on
                 * what 5.
                 */
                public boolean verifyTemplate(byte[] template) {
                    byte[] template_data = template;
                    setSeq(MorphoFingerprintDevice.this, (char) 256);
                    byte[] result = invokeVerifyPKComp(MorphoFingerprintDevice.this, getSeq(MorphoFingerprintDevice.this), template_data, template_data.length);

                    // The whole result array is handed to bytesToInt, which reads its status.
                    int len = ByteCodec.bytesToInt(result);
                    notifyStatus(MorphoFingerprintDevice.this, len, 5);
                    //模板比对完成，返回0为成功，其他为失败
                    return len == 0;
                }

                @Override
                public void run() {
                    new MessageMonitorThread(5).start();
                    if (getTimeoutSeconds(MorphoFingerprintDevice.this) > 0) {
                        new TimeoutThread(getTimeoutSeconds(MorphoFingerprintDevice.this)).start();
                    }
                    if (verifyTemplate(template)) {
                        notifyComplete(MorphoFingerprintDevice.this, true, "", "", null, getSuccessCode(MorphoFingerprintDevice.this), 5);
                    } else {
                        notifyComplete(MorphoFingerprintDevice.this, false, "", "", null, getFailureCode(MorphoFingerprintDevice.this), 5);
                    }
                    setRunning(false);
                }
            }

            new TemplateVerifyThread(template).start();
        }
        return;
    }

    /**
     * Every device call in this class is made on the object returned here.
     */
    public DeviceAPI getDeviceApi() {

        return DeviceAPI.a();
    }


    /**
     * Loads the key into the module after forcing it to exactly 24 bytes; a null or empty key is
     * rejected before any device call.
     */
    @Override
    public boolean setMorphoLoadKs(byte[] ks) {
        synchronized (MorphoFingerprintDevice.this) {
            if (ks == null || ks.length == 0) {

                return false;
            }
            int keyLen = 24;//秘钥ks的实际长度

            byte[] tmp = new byte[keyLen];
            // Longer keys are cut to their first 24 bytes; for example, 30 bytes keep bytes 0..23.
            if (ks.length > tmp.length) {
                ks = Arrays.copyOfRange(ks, 0, tmp.length);

            } else {

                // Shorter keys are zero-padded on the right; a 16-byte key becomes 24 bytes with 8
                // trailing zeros, and a 24-byte key passes unchanged.
                if (ks.length < tmp.length) {
                    for (int i = 0; i < ks.length; i++) {

                        tmp[i] = ks[i];
                    }
                    ks = tmp;

                }
            }


            int ret = getDeviceApi().MorphoLoadKs(ks);
            if (ret == 0) {
                return true;
            } else {
                return false;
            }


        }

    }


    /**
     * Accepts only 5 seconds or more and only while idle, so a running operation keeps the timeout
     * it started with; there is no way back to 0 (no timeout) once a value is set.
     */
    @Override
    public synchronized boolean setTimeOut(int seconds) {
        if (seconds < 5 || running) {

            return false;
        } else {
            timeoutSeconds = seconds;
            return true;
        }

    }

    /**
     * Returns -1 while an operation runs, otherwise whatever the device reports.
     */
    @Override
    public synchronized int getMorphoSecurityLevel() {
        if (running) {
            return -1;
        } else {
            int status = getDeviceApi().MorphoGetSecurityLevel();

            return status;
        }
    }

    /**
     * Only levels 0, 1 and 2 are passed to the device; anything else, or a call made while busy,
     * returns false.
     */
    @Override
    public synchronized boolean setMorphoSecurityLevel(int level) {
        if (running) {

            return false;
        }
        switch (level) {
            case 0:
            case 1:
            case 2:
                break;
            default:
                return false;
        }

        return getDeviceApi().MorphoSetSecurityLevel(level) == 0;
    }

    /**
     * Enroll without saving an image; EnrollThread checks id and name once it is running, not
     * here.
     */
    @Override
    public void startEnroll(final int id, final String name) {

        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "startEnroll =>runing=" + running);
        }

        // When busy, status 202 goes to the enroll callback and no thread starts.
        if (running) {
            sendMsg(202, modeTwo);
            return;
        }
        running = true;
        new EnrollThread(id, name).start();

    }

    /**
     * Enroll that also saves the fingerprint image; the running check comes first, so a busy
     * module reports 202 even when the arguments are invalid.
     */
    @Override
    public void startEnroll(int id, String name, String path, String filename) {

        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "startEnroll =>runing=" + running);
        }
        if (running) {
            sendMsg(202, modeTwo);
            return;
        }
        // Argument errors are thrown before running is set, so a rejected call leaves the module
        // free.
        if (path == null || path.length() == 0 || filename == null || filename.length() == 0) {
            throw new IllegalArgumentException("invalid directory or invalid imgName!");
        } else if (filename != null && !filename.endsWith(".wsq")) {
            throw new IllegalArgumentException("The image format must be wsq!");
        } else {
            // A missing directory is created; if creation fails or the path names a file, the
            // isDirectory check below throws.
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!dir.isDirectory()) {
                throw new IllegalArgumentException("invalid directory!");
            }
            running = true;
            new EnrollThread(id, name, path, filename).start();
        }
    }


    @Override
    public boolean stopEnroll() {
        return false;
    }

    /**
     * Runs one enroll on a worker thread; the two-argument constructor leaves path and filename
     * empty, which makes enroll() skip the image.
     */
    public class EnrollThread extends Thread {
        public int id;
        public String name;
        public String path;
        public String filename;

        public EnrollThread(int id, String name) {
            this.path = "";
            this.filename = "";
            this.id = id;
            this.name = name;
        }

        public EnrollThread(int id, String name, String path, String filename) {
            this.id = id;
            this.name = name;
            this.path = path;
            this.filename = filename;
        }

        /**
         * Sends the enroll status as progress and returns true only for 0; negative and positive
         * statuses are both failures.
         */
        public final boolean enrollTemplate(String path, String filename) {
            setSeq(MorphoFingerprintDevice.this, (char) 256);
            int status = invokeEnroll(MorphoFingerprintDevice.this, this.id, this.name, getSeq(MorphoFingerprintDevice.this), path, filename);

            notifyStatus(MorphoFingerprintDevice.this, status, modeTwo);
            if (status < 0) {
                return false;
            }
            return status == 0;
        }


        @Override
        public void run() {
            // A negative id or an empty name fails at once with status 203 and a failure
            // completion, and running is cleared before any device call is made.
            if (this.id < 0 || this.name.isEmpty()) {
                notifyStatus(MorphoFingerprintDevice.this, 203, modeTwo);
                notifyComplete(MorphoFingerprintDevice.this, false, "", "", null, getFailureCode(MorphoFingerprintDevice.this), modeTwo);
                setRunning(false);
                return;
            }
            // Monitor and timeout threads start only after validation, so a rejected enroll starts
            // neither.
            new MessageMonitorThread(modeTwo).start();
            if (getTimeoutSeconds(MorphoFingerprintDevice.this) > 0) {
                new TimeoutThread(getTimeoutSeconds(MorphoFingerprintDevice.this)).start();
            }
            boolean isSucc = enrollTemplate(this.path, this.filename);

            if (isSucc) {
                notifyComplete(MorphoFingerprintDevice.this, true, "", "", null, getSuccessCode(MorphoFingerprintDevice.this), modeTwo);
            } else {
                notifyComplete(MorphoFingerprintDevice.this, false, "", "", null, getFailureCode(MorphoFingerprintDevice.this), modeTwo);
            }
            setRunning(false);
        }
    }

    /**
     * Waits while an operation is running and calls stop() once the timeout is exceeded; it
     * returns without stopping if running clears first.
     */
    public class TimeoutThread extends Thread {

        public int timeout = 0;
        public long time;

        public TimeoutThread(int time) {
            // Example: setTimeOut(10) gives 10000 ms, measured from when the thread is
            // constructed, not from when it starts.
            this.timeout = time * 1000;
            this.time = System.currentTimeMillis();
        }

        @Override
        public void run() {
            if (MorphoFingerprintDevice.isDebug()) {
                Log.i("DeviceAPI_Fingerprint", "开始超时时间线程 runing=" + MorphoFingerprintDevice.isRunning());

            }
            // Polls every 50 ms, so a stop can arrive up to about 50 ms after the deadline.
            while (MorphoFingerprintDevice.isRunning()) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - this.time <= this.timeout) {
                    if (MorphoFingerprintDevice.isDebug()) {
                    }
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (debugEnabled) {
                        Log.i("DeviceAPI_Fingerprint", "已经超时停止采集TimeOutThread====>  stopPtCapture=");
                    }
                    // The stop makes the blocking device call return, and the worker then reports
                    // completion and clears running; this thread sends no message itself.
                    MorphoFingerprintDevice.invokeStop(MorphoFingerprintDevice.this);
                    return;
                }
            }
            if (MorphoFingerprintDevice.isDebug()) {
                Log.i("DeviceAPI_Fingerprint", "指纹采集成功,停止超时时间线程 runing=" + MorphoFingerprintDevice.isRunning());

            }
        }
    }

    /**
     * Polls the module's status every 20 ms while running and forwards each change as a progress
     * message for the given "what".
     */
    public class MessageMonitorThread extends Thread {
        public int what;

        public MessageMonitorThread(int what) {
            this.what = what;
        }


        @Override
        public void run() {
            // The last forwarded value starts at 0, so an initial status of 0 is never forwarded;
            // only values that differ from the previous one are sent.
            int msg = 0;
            int isout = 0;
            while (isRunning()) {
                isout = getDeviceApi().MorphoFingerMessage();
                // -1 means no new status is available, and the loop just sleeps.
                if (isout == -1) {
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {

                    // Repeats are suppressed; for example, a sequence 5, 5, 7 sends only 5 and 7.
                    if (msg != isout) {
                        msg = isout;
                        notifyStatus(MorphoFingerprintDevice.this, isout, this.what);
                        if (MorphoFingerprintDevice.debugEnabled) {
                            Log.i("DeviceAPI_Fingerprint", "MorphoMessage  isstatus=" + isout);

                        }
                    }
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }


}
