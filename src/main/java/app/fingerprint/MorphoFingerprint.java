/*
 * Drives a fingerprint module through DeviceAPI calls. Settings, descriptor reads and erase are
 * blocking calls; enroll, capture, identify and verify run asynchronously. A start method posts
 * status 202 instead of starting when the static busy flag is set. Otherwise it sets the flag and
 * launches a worker thread, which runs the blocking device call and spawns a StatusPollThread and,
 * when a timeout is set, a TimeoutThread. Workers and the poller report through sendStatus and
 * sendComplete, which post Messages whose what is the operation (2 enroll, 3 capture, 4 identify,
 * 5 verify) and whose arg1 is 2 for status or 3 for completion. The handler turns these into
 * callback calls, and a worker clearing busy at its end stops the poll and timeout threads.
 */
package app.fingerprint;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rscja.deviceapi.FingerprintWithMorpho;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithMorpho;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

import java.io.File;
import java.util.Arrays;

import config.DeviceSettings;
import fingerprint.BaseFingerprintDevice;
import util.ByteCodec;

public class MorphoFingerprint extends BaseFingerprintDevice implements IFingerprintWithMorpho {
    /**
     * These what codes match the literal case labels in the handler and the modeType arguments
     * used below; case 1 in the handler does nothing.
     */
    public final int statusWhat = 1;
    public final int enrollWhat = 2;
    public final int ptCaptureWhat = 3;
    public final int identifyWhat = 4;
    public final int verifyWhat = 5;
    /**
     * Sequence number given to the device calls and kept in 0..255 by nextSeq(). Every worker
     * stores 256 before calling nextSeq(), so every operation is sent with sequence 0.
     */
    public char seq = 0;
    /**
     * Result codes travel as msg.arg2 to the callbacks' onComplete: success 0, fail -1, and cancel
     * -3, which identification uses when there is no match or an error.
     */
    public int successCode = 0;
    public int invalidCode = -2;
    public int failCode = -1;
    public int cancelCode = -3;
    /**
     * Created lazily by getInstance(); stays null if the constructor throws.
     */
    public static MorphoFingerprint instance = null;
    public static boolean debugEnabled = ByteCodec.DEBUG;
    /**
     * Static and volatile, so it is shared by all instances and read by the worker, poll and
     * timeout threads without locking. Start methods set it before starting a worker, and every
     * worker clears it when done.
     */
    public static volatile boolean busy = false;
    /**
     * These callbacks are read only by the handler and hasNoCallBack; when one is null, messages
     * for that operation are dropped.
     */
    public FingerprintWithMorpho.PtCaptureCallBack ptCaptureCallBack = null;
    public FingerprintWithMorpho.TemplateVerifyCallBack templateVerifyCallBack = null;
    public FingerprintWithMorpho.EnrollCallBack enrollCallBack = null;
    public FingerprintWithMorpho.IdentificationCallBack identificationCallBack = null;
    public final int modeOne = 1;
    public final int modeTwo = 2;
    public final int modeThree = 3;
    // msg.what selects the operation, msg.arg1 is 2 for a status message and 3 for completion
    public Handler handler = new Handler() {
        // Runs on the thread whose Looper the handler was bound to when this object was built, so
        // callbacks arrive there and not on worker threads. Status messages carry a boxed Integer.
        // Completion messages carry a Boolean (enroll, verify), a byte[] (capture), or a String[]
        // pair or null (identify), as set by sendComplete.
        @Override
        public void handleMessage(Message msg) {
            if (MorphoFingerprint.isDebugEnabled()) {
                Log.i("DeviceAPI_Fingerprint", "handler---->handleMessage");
            }

            boolean result;
            int status;
            byte[] template;
            switch(msg.what) {
                default:
                    break;
                case 1:
                    break;
                case 2:
                    if (MorphoFingerprint.this.enrollCallBack != null) {
                        if (msg.arg1 == 2) {
                            // obj is the boxed status from sendStatus; parsing its text gives back
                            // the int that getStatusMsg needs.
                            status = Integer.parseInt(msg.obj.toString());
                            MorphoFingerprint.this.enrollCallBack.messageInfo(FingerprintWithMorpho.getStatusMsg(status), status);
                        } else if (msg.arg1 == 3) {
                            // obj is the Boolean that sendComplete stores for mode 2.
                            result = Boolean.parseBoolean(msg.obj.toString());
                            MorphoFingerprint.this.enrollCallBack.onComplete(result, msg.arg2);
                        }
                    }
                    break;
                case 3:
                    if (MorphoFingerprint.this.ptCaptureCallBack != null) {
                        if (msg.arg1 == 2) {
                            status = Integer.parseInt(msg.obj.toString());
                            MorphoFingerprint.this.ptCaptureCallBack.messageInfo(FingerprintWithMorpho.getStatusMsg(status), status);
                        } else if (msg.arg1 == 3) {
                            template = (byte[]) msg.obj;
                            // A null template comes from a failed capture and is reported as
                            // unsuccessful; arg2 carries failCode or successCode.
                            if (template == null) {
                                MorphoFingerprint.this.ptCaptureCallBack.onComplete(false, (byte[])null, msg.arg2);
                            } else {
                                MorphoFingerprint.this.ptCaptureCallBack.onComplete(true, template, msg.arg2);
                            }
                        }
                    }
                    break;
                case 4:
                    if (MorphoFingerprint.isDebugEnabled()) {
                        Log.i("DeviceAPI_Fingerprint", "iIDENTIFICATION");
                    }

                    if (MorphoFingerprint.this.identificationCallBack != null) {
                        if (MorphoFingerprint.isDebugEnabled()) {
                            Log.i("DeviceAPI_Fingerprint", "identificationCallBack2222 msg.arg1=" + msg.arg1);
                        }

                        if (msg.arg1 == 2) {
                            if (MorphoFingerprint.isDebugEnabled()) {
                                Log.i("DeviceAPI_Fingerprint", "发送消息");
                            }

                            status = Integer.parseInt(msg.obj.toString());
                            MorphoFingerprint.this.identificationCallBack.messageInfo(FingerprintWithMorpho.getStatusMsg(status), status);
                            if (MorphoFingerprint.isDebugEnabled()) {
                                Log.i("DeviceAPI_Fingerprint", "发送消息完成");
                            }
                        } else if (msg.arg1 == 3) {
                            // name holds {id, user id} from identify(), and the id text is parsed
                            // back into an int; e.g. {"42","ab"} gives onComplete(true, 42, "ab",
                            // 0).
                            String[] name = (String[]) msg.obj;
                            if (name != null) {
                                MorphoFingerprint.this.identificationCallBack.onComplete(true, Integer.parseInt(name[0]), name[1], msg.arg2);
                            } else {
                                // A null obj means no match, reported as id -1 with an empty user
                                // id.
                                MorphoFingerprint.this.identificationCallBack.onComplete(false, -1, "", msg.arg2);
                            }
                        }
                    } else if (MorphoFingerprint.isDebugEnabled()) {
                        Log.i("DeviceAPI_Fingerprint", "identificationCallBack==null");
                    }
                    break;
                case 5:
                    if (MorphoFingerprint.this.templateVerifyCallBack != null) {
                        if (msg.arg1 == 2) {
                            status = Integer.parseInt(msg.obj.toString());
                            MorphoFingerprint.this.templateVerifyCallBack.messageInfo(FingerprintWithMorpho.getStatusMsg(status), status);
                        } else if (msg.arg1 == 3) {
                            // obj is the Boolean that sendComplete stores for mode 5.
                            result = Boolean.parseBoolean(msg.obj.toString());
                            MorphoFingerprint.this.templateVerifyCallBack.onComplete(result, msg.arg2);
                        }
                    }
            }

        }
    };
    /**
     * Operation timeout in seconds; 0 means no TimeoutThread is started. It changes only through
     * setTimeOut(), which requires at least 5.
     */
    public int timeout = 0;
    public DeviceSettings config;

    /**
     * The method already locks the class monitor, and the inner block takes the same monitor
     * again. It returns null when construction throws ConfigurationException, because the
     * exception is only printed.
     */
    public static synchronized MorphoFingerprint getInstance() {
        if (instance == null) {
            synchronized(MorphoFingerprint.class) {
                if (instance == null) {
                    try {
                        instance = new MorphoFingerprint();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return instance;
    }

    /**
     * Reads the shared DeviceSettings, whose port and module name init() and free() pass to the
     * device.
     */
    public MorphoFingerprint() throws ConfigurationException {
        this.config = DeviceSettings.getInstance();
    }

    /**
     * Every hardware call in this class fetches the device through here instead of keeping a
     * reference.
     */
    public DeviceAPI getDevice() {
        return DeviceAPI.a();
    }

    @Override
    public synchronized boolean init() {
        // Opens the module with the configured port and module name; only status 0 counts as
        // success.
        int status = this.getDevice().MorphoFingerInit(this.config.getPort(), this.config.getModuleName(), 9600);
        if (status == 0) {
            Log.i("DeviceAPI_Fingerprint", "initMorpho() succ");
            this.setInitialized(true);

            try {
                // After a successful open, the caller waits another 1.5 seconds before true is
                // returned; an interrupt only ends the wait early and still returns true.
                Thread.currentThread();
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return true;
        } else {
            Log.e("DeviceAPI_Fingerprint", "initMorpho() err:" + status);
            return false;
        }
    }

    @Override
    public boolean free() {
        // initialized is cleared only on status 0, so a failed close leaves the object marked as
        // open.
        int status = this.getDevice().MorphoFingerFree(this.config.getPort());
        if (status == 0) {
            Log.i("DeviceAPI_Fingerprint", "free() succ");
            this.setInitialized(false);
            return true;
        } else {
            Log.e("DeviceAPI_Fingerprint", "free() err:" + status);
            return false;
        }
    }

    @Override
    public boolean morphoEraseAllBase() {
        synchronized(this) {
            // Returns false without a device call while an operation is running; otherwise returns
            // true only for status 0.
            if (busy) {
                return false;
            } else {
                int status = this.getDevice().MorphoEraseAllBase();
                return status == 0;
            }
        }
    }

    /**
     * Used by TimeoutThread to end a running operation; returns true only when MorphoStop returns
     * 0.
     */
    public final boolean stopMorpho() {
        return this.getDevice().MorphoStop() == 0;
    }

    @Override
    public synchronized String getMorphoDescriptor() {
        // The reply holds a status int in bytes 0..3, a length int in bytes 4..7 and the payload
        // from byte 8, with both ints decoded by ByteCodec.bytesToInt. For example, status 0 with
        // length 12 gives the string of bytes 8..19 in the platform default charset. Any nonzero
        // status gives an empty string.
        byte[] recv = this.getDevice().MorphoDescriptor();
        if (ByteCodec.bytesToInt(Arrays.copyOfRange(recv, 0, 4)) == 0) {
            byte[] data = Arrays.copyOfRange(recv, 8, ByteCodec.bytesToInt(Arrays.copyOfRange(recv, 4, 8)) + 8);
            return new String(data);
        } else {
            return "";
        }
    }

    @Override
    public synchronized String getMorphoPIDSN() {
        // Same reply layout and decoding as getMorphoDescriptor().
        byte[] recv = this.getDevice().MorphoPIDSN();
        if (ByteCodec.bytesToInt(Arrays.copyOfRange(recv, 0, 4)) == 0) {
            byte[] data = Arrays.copyOfRange(recv, 8, ByteCodec.bytesToInt(Arrays.copyOfRange(recv, 4, 8)) + 8);
            return new String(data);
        } else {
            return "";
        }
    }

    @Override
    public synchronized int getMorphoSecurityLevel() {
        // Returns -1 while busy, otherwise the device's value.
        return busy ? -1 : this.getDevice().MorphoGetSecurityLevel();
    }

    @Override
    public synchronized boolean setMorphoSecurityLevel(int secLevel) {
        if (busy) {
            return false;
        } else {
            // Only levels 0, 1 and 2 are sent on; any other value returns false without a device
            // call.
            if (secLevel >= 0 && secLevel <= 2) {
                int status = this.getDevice().MorphoSetSecurityLevel(secLevel);
                return status == 0;
            }

            return false;
        }
    }

    @Override
    public boolean setMorphoLoadKs(byte[] ks) {
        synchronized(this) {
            // Null or empty keys are refused. A 24-byte key is passed as given. A 30-byte key
            // keeps bytes 0..23, and a 10-byte key fills temp[0..9] with zeros after it.
            if (ks != null && ks.length != 0) {
                // the key is truncated or zero-padded to 24 bytes
                byte[] temp = new byte[24];
                if (ks.length > 24) {
                    ks = Arrays.copyOfRange(ks, 0, 24);
                } else if (ks.length < 24) {
                    for(int i = 0; i < ks.length; ++i) {
                        temp[i] = ks[i];
                    }

                    ks = temp;
                }

                int status = this.getDevice().MorphoLoadKs(ks);
                return status == 0;
            } else {
                return false;
            }
        }
    }

    /**
     * Increments, then wraps any value above 255 to 0: from 255 it returns 0, and from the stored
     * 256 it goes 257 and then 0.
     */
    private synchronized char nextSeq() {
        ++this.seq;
        if (this.seq > 255) {
            this.seq = 0;
        }

        return this.seq;
    }

    public final int enroll(int id, String uid, char seq, String dirPath, String imgName) {
        int status = 0;
        // The numeric id is sent as its decimal characters, with the first char holding the count;
        // e.g. id 42 and uid "ab" become id1 = {2, '4', '2'} and uid1 = {2, 'a', 'b'}.
        char[] charsID = (id + "").toCharArray();
        char[] charsUID = uid.toCharArray();
        // length-prefixed copies of the id and the user id
        char[] id1 = new char[charsID.length + 1];
        char[] uid1 = new char[charsUID.length + 1];
        id1[0] = (char) charsID.length;

        int k;
        for(k = 0; k < charsID.length; ++k) {
            id1[k + 1] = charsID[k];
        }

        uid1[0] = (char) charsUID.length;

        for(k = 0; k < charsUID.length; ++k) {
            uid1[k + 1] = charsUID[k];
        }

        // An image is requested (last argument 1) only when both directory and file name are
        // non-empty, with the path joined by the platform separator. Otherwise an empty path and 0
        // are sent.
        if (dirPath != null && dirPath.length() > 0 && imgName != null && imgName.length() > 0) {
            status = this.getDevice().MorphoEnroll(seq, id1, uid1, dirPath + File.separator + imgName, 1);
        } else {
            status = this.getDevice().MorphoEnroll(seq, id1, uid1, "", 0);
        }

        // Returns 0 on success or the device's nonzero status unchanged, which enrollOnce posts as
        // a status message.
        if (status == 0) {
            Log.i("DeviceAPI_Fingerprint", "morphoEnroll() succ");
            return 0;
        } else {
            Log.e("DeviceAPI_Fingerprint", "morphoEnroll() err:" + status);
            return status;
        }
    }

    /**
     * Returns the raw reply; CaptureThread reads the status from bytes 0..3 and the payload length
     * from bytes 4..7.
     */
    public final byte[] capture(char seq, char templateType) {
        return this.getDevice().MorphoCapture(seq, templateType);
    }

    public final byte[] capturePKComp(char seq, char mode) {
        return this.getDevice().MorphoCapturePKComp(seq, mode);
    }

    /**
     * VerifyThread decodes a status int from the returned bytes.
     */
    public final byte[] verifyPKComp(char seq, byte[] data, int length) {
        return this.getDevice().MorphoVerifyPKComp(seq, data, length);
    }

    @Override
    public void setPtEnrollCallBack(FingerprintWithMorpho.EnrollCallBack callBack) {
        this.enrollCallBack = callBack;
    }

    @Override
    public void setIdentificationCallBack(FingerprintWithMorpho.IdentificationCallBack callBack) {
        this.identificationCallBack = callBack;
    }

    @Override
    public boolean stopIdentification() {
        return false;
    }

    @Override
    public boolean stopPtCapture() {
        return false;
    }

    @Override
    public boolean stopEnroll() {
        return false;
    }

    @Override
    public void setTemplateVerifyCallBack(FingerprintWithMorpho.TemplateVerifyCallBack callBack) {
        this.templateVerifyCallBack = callBack;
    }

    @Override
    public synchronized boolean setTimeOut(int s) {
        if (s >= 5 && !busy) {
            this.timeout = s;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Worker for startPtCapturePKComp(). It follows the same flow as CaptureThread but goes
     * through capturePKComp, sending the flag as the mode.
     */
    public class PKCompCaptureThread extends Thread {
        public char flag = 0;
        /**
         * Set by captureTemplate and passed as arg2 with the completion message.
         */
        public int resultCode = MorphoFingerprint.this.failCode;

        /**
         * true sends 1 to the device and false sends 0.
         */
        public PKCompCaptureThread(boolean isExtractFeature) {
            if (isExtractFeature) {
                this.flag = 1;
            } else {
                this.flag = 0;
            }

        }

        /**
         * Any nonzero status, negative or positive, posts that status, sets failCode and returns
         * null. Status 0 posts 0, sets successCode and returns the payload from byte 8, sized by
         * the length int in bytes 4..7.
         */
        public final byte[] captureTemplate(char flag) {
            // 256 makes nextSeq() wrap around to 0
            MorphoFingerprint.this.seq = 256;
            byte[] temp = MorphoFingerprint.this.capturePKComp(MorphoFingerprint.this.nextSeq(), flag);
            int status = ByteCodec.bytesToInt(Arrays.copyOfRange(temp, 0, 4));
            byte[] data;
            if (status < 0) {
                this.resultCode = MorphoFingerprint.this.failCode;
                MorphoFingerprint.this.sendStatus(status, 3);
                data = null;
                return data;
            } else if (status == 0) {
                this.resultCode = MorphoFingerprint.this.successCode;
                MorphoFingerprint.this.sendStatus(0, 3);
                data = Arrays.copyOfRange(temp, 8, ByteCodec.bytesToInt(Arrays.copyOfRange(temp, 4, 8)) + 8);
                return data;
            } else {
                this.resultCode = MorphoFingerprint.this.failCode;
                MorphoFingerprint.this.sendStatus(status, 3);
                return null;
            }
        }

        @Override
        public void run() {
            // The poll thread starts first and loops while busy is true, which the start method
            // set before launching this worker.
            MorphoFingerprint.this.new StatusPollThread(3).start();
            if (MorphoFingerprint.this.timeout > 0) {
                MorphoFingerprint.this.new TimeoutThread(MorphoFingerprint.this.timeout).start();
            }

            byte[] result = this.captureTemplate(this.flag);
            if (result == null) {
                MorphoFingerprint.this.sendComplete(false, "", "", result, this.resultCode, 3);
            } else {
                MorphoFingerprint.this.sendComplete(true, "", "", result, this.resultCode, 3);
            }

            // Clearing busy last lets the poll and timeout threads leave their loops and lets the
            // next start call go ahead.
            MorphoFingerprint.busy = false;
        }
    }

    /**
     * Worker for startPtCapture(). The flag chosen by the constructor goes to capture() as the
     * template type, 1 when feature extraction is requested.
     */
    public class CaptureThread extends Thread {
        public char flag = 0;
        public int resultCode = MorphoFingerprint.this.failCode;

        public CaptureThread(boolean isExtractFeature) {
            if (isExtractFeature) {
                this.flag = 1;
            } else {
                this.flag = 0;
            }

        }

        /**
         * Same status handling as PKCompCaptureThread.captureTemplate. A status 0 with length 0
         * returns an empty, non-null array, which still counts as success.
         */
        public final byte[] captureTemplate(char flag) {
            // 256 makes nextSeq() wrap around to 0
            MorphoFingerprint.this.seq = 256;
            byte[] temp = MorphoFingerprint.this.capture(MorphoFingerprint.this.nextSeq(), flag);
            int status = ByteCodec.bytesToInt(Arrays.copyOfRange(temp, 0, 4));
            byte[] data;
            if (status < 0) {
                this.resultCode = MorphoFingerprint.this.failCode;
                MorphoFingerprint.this.sendStatus(status, 3);
                data = null;
                return data;
            } else if (status == 0) {
                this.resultCode = MorphoFingerprint.this.successCode;
                MorphoFingerprint.this.sendStatus(0, 3);
                data = Arrays.copyOfRange(temp, 8, ByteCodec.bytesToInt(Arrays.copyOfRange(temp, 4, 8)) + 8);
                return data;
            } else {
                this.resultCode = MorphoFingerprint.this.failCode;
                MorphoFingerprint.this.sendStatus(status, 3);
                return null;
            }
        }

        @Override
        public void run() {
            MorphoFingerprint.this.new StatusPollThread(3).start();
            if (MorphoFingerprint.this.timeout > 0) {
                MorphoFingerprint.this.new TimeoutThread(MorphoFingerprint.this.timeout).start();
            }

            byte[] result = this.captureTemplate(this.flag);
            if (result == null) {
                MorphoFingerprint.this.sendComplete(false, "", "", result, this.resultCode, 3);
            } else {
                MorphoFingerprint.this.sendComplete(true, "", "", result, this.resultCode, 3);
            }

            MorphoFingerprint.busy = false;
        }
    }

    /**
     * Worker for both startEnroll() overloads. The short constructor leaves dir and imgName empty,
     * so enroll() asks for no image.
     */
    public class EnrollThread extends Thread {
        public int index;
        public String id;
        public String dir = "";
        public String imgName = "";

        public EnrollThread(int index, String id) {
            this.index = index;
            this.id = id;
        }

        public EnrollThread(int index, String id, String dir, String imgName) {
            this.index = index;
            this.id = id;
            this.dir = dir;
            this.imgName = imgName;
        }

        /**
         * The device status is posted before the result is decided. Only 0 counts as enrolled; any
         * other value, negative or positive, is a failure.
         */
        public final boolean enrollOnce(String dir, String imgName) {
            // 256 makes nextSeq() wrap around to 0
            MorphoFingerprint.this.seq = 256;
            int status = MorphoFingerprint.this.enroll(this.index, this.id, MorphoFingerprint.this.nextSeq(), dir, imgName);
            MorphoFingerprint.this.sendStatus(status, 2);
            if (status < 0) {
                return false;
            } else {
                return status == 0;
            }
        }

        @Override
        public void run() {
            // A negative index or empty id skips the device: status 203 and a failed completion
            // are posted, busy is cleared, and no poll or timeout thread is started.
            if (this.index >= 0 && !this.id.isEmpty()) {
                MorphoFingerprint.this.new StatusPollThread(2).start();
                if (MorphoFingerprint.this.timeout > 0) {
                    MorphoFingerprint.this.new TimeoutThread(MorphoFingerprint.this.timeout).start();
                }

                if (this.enrollOnce(this.dir, this.imgName)) {
                    MorphoFingerprint.this.sendComplete(true, "", "", (byte[])null, MorphoFingerprint.this.successCode, 2);
                } else {
                    MorphoFingerprint.this.sendComplete(false, "", "", (byte[])null, MorphoFingerprint.this.failCode, 2);
                }

                MorphoFingerprint.busy = false;
            } else {
                MorphoFingerprint.this.sendStatus(203, 2);
                MorphoFingerprint.this.sendComplete(false, "", "", (byte[])null, MorphoFingerprint.this.failCode, 2);
                MorphoFingerprint.busy = false;
            }

        }
    }

    public class IdentificationThread extends Thread {
        /**
         * identify() returns two entries on a match and one entry holding the status text
         * otherwise, so the array length decides the outcome. On failure that text is parsed back
         * into the status that is posted.
         */
        public String[] identifyOnce() {
            // 256 makes nextSeq() wrap around to 0
            MorphoFingerprint.this.seq = 256;
            String[] userInfo = MorphoFingerprint.this.identify(MorphoFingerprint.this.nextSeq());
            if (userInfo.length == 2) {
                if (MorphoFingerprint.isDebugEnabled()) {
                    Log.i("DeviceAPI_Fingerprint", "ThreadIdentification 11");
                }

                MorphoFingerprint.this.sendStatus(0, 4);
                return userInfo;
            } else {
                if (MorphoFingerprint.isDebugEnabled()) {
                    Log.i("DeviceAPI_Fingerprint", "ThreadIdentification 22");
                }

                MorphoFingerprint.this.sendStatus(Integer.parseInt(userInfo[0]), 4);
                return null;
            }
        }

        @Override
        public void run() {
            MorphoFingerprint.this.new StatusPollThread(4).start();
            if (MorphoFingerprint.this.timeout > 0) {
                MorphoFingerprint.this.new TimeoutThread(MorphoFingerprint.this.timeout).start();
            }

            String[] data = this.identifyOnce();
            if (MorphoFingerprint.isDebugEnabled()) {
                Log.i("DeviceAPI_Fingerprint", "getData()执行完成");
            }

            // No match and device errors both complete with cancelCode rather than failCode.
            if (data == null) {
                MorphoFingerprint.this.sendComplete(false, "", "", (byte[])null, MorphoFingerprint.this.cancelCode, 4);
            } else {
                MorphoFingerprint.this.sendComplete(true, data[0], data[1], (byte[])null, MorphoFingerprint.this.successCode, 4);
            }

            MorphoFingerprint.busy = false;
        }
    }

    public class VerifyThread extends Thread {
        public byte[] template;

        public VerifyThread(byte[] template) {
            this.template = template;
        }

        /**
         * The whole reply is decoded as the status, and it is posted before the result is decided;
         * only 0 reports a match.
         */
        public boolean verifyOnce(byte[] template) {
            // 256 makes nextSeq() wrap around to 0
            MorphoFingerprint.this.seq = 256;
            int status = ByteCodec.bytesToInt(MorphoFingerprint.this.verifyPKComp(MorphoFingerprint.this.nextSeq(), template, template.length));
            MorphoFingerprint.this.sendStatus(status, 5);
            return status == 0;
        }

        @Override
        public void run() {
            MorphoFingerprint.this.new StatusPollThread(5).start();
            if (MorphoFingerprint.this.timeout > 0) {
                MorphoFingerprint.this.new TimeoutThread(MorphoFingerprint.this.timeout).start();
            }

            if (this.verifyOnce(this.template)) {
                MorphoFingerprint.this.sendComplete(true, "", "", (byte[])null, MorphoFingerprint.this.successCode, 5);
            } else {
                MorphoFingerprint.this.sendComplete(false, "", "", (byte[])null, MorphoFingerprint.this.failCode, 5);
            }

            MorphoFingerprint.busy = false;
        }
    }

    /** Forwards changed device status codes to the handler while an operation runs. */
    public class StatusPollThread extends Thread {
        /**
         * Operation code under which the polled statuses are posted.
         */
        public int what = 0;

        public StatusPollThread(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            // Starts at 0, so a first reading of 0 is never forwarded. Readings of -1 are skipped,
            // and a value is posted only when it differs from the last one posted; e.g. 5, 5, -1,
            // 7 posts 5 and then 7.
            int oldstatus = 0;

            while(MorphoFingerprint.busy) {
                int isstatus = MorphoFingerprint.this.getDevice().MorphoFingerMessage();
                if (isstatus != -1 && oldstatus != isstatus) {
                    MorphoFingerprint.this.sendStatus(isstatus, this.what);
                    if (MorphoFingerprint.isDebugEnabled()) {
                        Log.i("DeviceAPI_Fingerprint", "MorphoMessage  isstatus=" + isstatus);
                    }

                    oldstatus = isstatus;
                }

                try {
                    // Polls every 20 ms until a worker clears busy.
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /** Stops the device once the configured timeout has passed while an operation is still running. */
    public class TimeoutThread extends Thread {
        /**
         * The limit is converted from seconds, e.g. 10 gives 10000. startTime is taken when the
         * thread object is built, just before start().
         */
        public int timeoutMs = 0;
        public long startTime = System.currentTimeMillis();

        public TimeoutThread(int timeoutS) {
            this.timeoutMs = timeoutS * 1000;
        }

        @Override
        public void run() {
            if (MorphoFingerprint.isDebugEnabled()) {
                Log.i("DeviceAPI_Fingerprint", "开始超时时间线程 runing=" + MorphoFingerprint.isBusy());
            }

            while(true) {
                while(MorphoFingerprint.isBusy()) {
                    // Checked every 50 ms. Once the elapsed time passes the limit, the device is
                    // told to stop and this thread ends without touching busy, which the worker
                    // still clears.
                    if (System.currentTimeMillis() - this.startTime > (long)this.timeoutMs) {
                        if (MorphoFingerprint.isDebugEnabled()) {
                            Log.i("DeviceAPI_Fingerprint", "已经超时停止采集TimeOutThread====>  stopPtCapture=");
                        }

                        MorphoFingerprint.this.stopMorpho();
                        return;
                    }

                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Reached when the worker cleared busy before the limit.
                if (MorphoFingerprint.isDebugEnabled()) {
                    Log.i("DeviceAPI_Fingerprint", "指纹采集成功,停止超时时间线程 runing=" + MorphoFingerprint.isBusy());
                }

                return;
            }
        }
    }

    @Override
    public void setPtCaptureCallBack(FingerprintWithMorpho.PtCaptureCallBack callBack) {
        this.ptCaptureCallBack = callBack;
    }

    @Override
    public void startEnroll(int index, String id) {
        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "startEnroll =>runing=" + busy);
        }

        // When busy, status 202 is posted under enroll and nothing starts. Otherwise busy is set
        // before the thread starts, so the worker's poll thread sees it true on its first check.
        if (busy) {
            this.sendStatus(202, 2);
        } else {
            busy = true;
            (new EnrollThread(index, id)).start();
        }
    }

    @Override
    public void startEnroll(int index, String id, String dir, String imgName) {
        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "startEnroll =>runing=" + busy);
        }

        if (busy) {
            this.sendStatus(202, 2);
        } else {
            // Validation throws IllegalArgumentException before busy is set, so a rejected call
            // leaves the flag unchanged. The name must end in .wsq, and a missing directory is
            // created with mkdirs() and must then be a directory.
            if (dir == null || dir.length() == 0 || imgName == null || imgName.length() == 0) {
                throw new IllegalArgumentException("invalid directory or invalid imgName!");
            }

            if (!imgName.endsWith(".wsq")) {
                throw new IllegalArgumentException("The image format must be wsq!");
            }

            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }

            if (!file.isDirectory()) {
                throw new IllegalArgumentException("invalid directory!");
            }

            busy = true;
            (new EnrollThread(index, id, dir, imgName)).start();
        }
    }

    @Override
    public void startIdentification() {
        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "startIdentify =>runing=" + busy);
        }

        // Same busy handling as startEnroll(), posting 202 under identification.
        if (busy) {
            this.sendStatus(202, 4);
        } else {
            busy = true;
            (new IdentificationThread()).start();
        }
    }

    @Override
    public void startPtCapture(boolean feature) {
        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "StartPtCapture =>runing=" + busy);
        }

        // Plain capture and PKComp capture both use mode 3, so both report to ptCaptureCallBack.
        if (busy) {
            this.sendStatus(202, 3);
        } else {
            busy = true;
            (new CaptureThread(feature)).start();
        }
    }

    @Override
    public void startPtCapturePKComp(boolean feature) {
        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "StartPtCapture =>runing=" + busy);
        }

        if (busy) {
            this.sendStatus(202, 3);
        } else {
            busy = true;
            (new PKCompCaptureThread(feature)).start();
        }
    }

    @Override
    public synchronized void startTemplateVerify(byte[] template, int isTemplate) {
        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "StartTemplateVerify =>runing=" + busy);
        }

        // A nonzero isTemplate is rejected with 203 before busy is checked; only 0 can start a
        // VerifyThread.
        if (isTemplate != 0) {
            this.sendStatus(203, 5);
        } else if (busy) {
            this.sendStatus(202, 5);
        } else {
            busy = true;
            (new VerifyThread(template)).start();
        }
    }

    public final String[] identify(char seq) {
        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "morphoIdentify() begin");
        }

        byte[] recv = this.getDevice().MorphoIdentify(seq);
        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "morphoIdentify() end");
        }

        // The status sits in bytes 0..3; on success, two length-prefixed fields follow.
        int status = ByteCodec.bytesToInt(Arrays.copyOfRange(recv, 0, 4));
        if (status == 0) {
            // two length-prefixed fields follow the status: the id and the user id
            String[] result = new String[2];
            // Example: recv[4] = 2 takes the id from bytes 5..6, offs becomes 7, and recv[7] = 3
            // takes the user id from bytes 8..10. The mask with 255 reads each length as 0..255
            // instead of a signed byte.
            int offs = 5;
            int len = recv[4] & 255;
            byte[] id = Arrays.copyOfRange(recv, offs, offs + len);
            offs += len;
            len = recv[offs] & 255;
            byte[] uid = Arrays.copyOfRange(recv, offs + 1, offs + len + 1);
            char[] ch = ByteCodec.bytesToChars(id, id.length);
            char[] uch = ByteCodec.bytesToChars(uid, uid.length);
            result[0] = new String(ch);
            result[1] = new String(uch);
            if (debugEnabled) {
                Log.i("DeviceAPI_Fingerprint", "morphoIdentify() ok");
            }

            return result;
        } else {
            Log.e("DeviceAPI_Fingerprint", "morphoIdentify() err:" + status);
            // The failure array has one element, the status as text, which identifyOnce tells
            // apart by its length.
            return new String[]{status + ""};
        }
    }

    private void sendStatus(int status, int modeType) {
        // Skipped when hasNoCallBack reports no callback for the mode. The status is boxed into
        // obj, and the handler parses it back from its text.
        if (!this.hasNoCallBack(modeType)) {
            if (debugEnabled) {
                Log.i("DeviceAPI_Fingerprint", "iStatus=" + status);
            }

            Message msg = Message.obtain();
            msg.arg1 = 2;
            msg.what = modeType;
            msg.obj = status;
            this.handler.sendMessage(msg);
        }
    }

    /**
     * templet and pk are used only for identification, where they form the {id, user id} pair. For
     * mode 4, a failure posts null, which the handler reports as id -1.
     */
    public final void sendComplete(boolean isok, String templet, String pk, byte[] data, int resultCode, int modeType) {
        if (debugEnabled) {
            Log.i("DeviceAPI_Fingerprint", "---------onComplete-------------");
        }

        if (!this.hasNoCallBack(modeType)) {
            Message msg = Message.obtain();
            msg.what = modeType;
            msg.arg1 = 3;
            msg.arg2 = resultCode;
            if (modeType == 2) {
                msg.obj = isok;
            } else if (modeType == 3) {
                msg.obj = data;
            } else if (modeType == 4) {
                if (isok) {
                    msg.obj = new String[]{templet, pk};
                } else {
                    msg.obj = null;
                }
            } else if (modeType == 5) {
                msg.obj = isok;
            }

            this.handler.sendMessage(msg);
        }
    }

    /**
     * Checks only modes 2, 3 and 4. For mode 5 it returns false, so verify messages are always
     * posted and the handler's own null check decides.
     */
    private boolean hasNoCallBack(int what) {
        if (what == 2 && this.enrollCallBack == null) {
            if (debugEnabled) {
                Log.i("DeviceAPI_Fingerprint", "what==iENROLLL && enrollCallBack==null");
            }

            return true;
        } else if (what == 3 && this.ptCaptureCallBack == null) {
            if (debugEnabled) {
                Log.i("DeviceAPI_Fingerprint", "what==iPTCAPTURE && ptCaptureCallBack==null");
            }

            return true;
        } else if (what == 4 && this.identificationCallBack == null) {
            if (debugEnabled) {
                Log.i("DeviceAPI_Fingerprint", "what==iIDENTIFICATION && identificationCallBack==null");
            }

            return true;
        } else {
            return false;
        }
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isBusy() {
        return busy;
    }

    /**
     * Writes the shared flag directly and returns the new value. Setting it false during an
     * operation makes that operation's poll and timeout threads leave their loops.
     */
    public static boolean setBusy(boolean isBusy) {
        return busy = isBusy;
    }
}
