// Stand-in for Chainway's native device API (qcom build): the fingerprint modules (FIPS, Morpho,
// TLK1NC) on their UART, the fingerprint USB/UART switch, and the A8 board's outputs. It keeps what
// a module keeps: the finger on the sensor (putFinger/liftFinger), enrolled templates, the app data,
// the security level, the switch routes and the output levels; replies use the layouts the drivers
// parse: [0,4) status, [4,8) length, [8,..) data, ints big-endian. Its UARTs lead to the A4 boards
// attached in uartBoards; its GPIO pins keep the level last set (GpioSet).
package com.rscja.team.qcom.deviceapi;

import standin.uhf.A4Board;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class DeviceAPI {
    public static final int FIPS_WAIT_FINGER = 0x2F;
    public static final int FIPS_CANCELLED = 0x30;
    public static final int FIPS_IMAGE_CHUNK = 0x65;
    public static final int NO_MATCH = -8;
    public static final int STOPPED = -26;
    public static final int IMAGE_WIDTH = 256;
    public static final int IMAGE_HEIGHT = 360;
    private static final int CHUNK = 8192;
    private static final int TEMPLATE_SIZE = 64;
    private static final int TLK_TEMPLATE_SIZE = 1024;

    private static DeviceAPI instance;

    public static synchronized DeviceAPI a() {
        if (instance == null) {
            instance = new DeviceAPI();
        }
        return instance;
    }

    // the finger on the sensor, null when none
    private String finger;
    // the last finger the TLK module took an image of
    private String tlkImage;

    public final Map<String, Integer> outputs = new TreeMap<>();
    public final Map<String, String> routes = new TreeMap<>();

    public synchronized void putFinger(String name) {
        finger = name;
        notifyAll();
    }

    public synchronized void liftFinger() {
        finger = null;
    }

    /** The template a module extracts from a finger: "FP" + name, zero-padded. */
    public static byte[] template(String name, int size) {
        byte[] out = new byte[size];
        byte[] text = ("FP" + name).getBytes(StandardCharsets.UTF_8);
        // A real module derives its template from the finger itself; this stub builds it only from
        // "FP" plus the name, cut to size or zero-padded, so equal names always give equal
        // templates.
        System.arraycopy(text, 0, out, 0, Math.min(size, text.length));
        return out;
    }

    /** The gray image the sensor takes of a finger. */
    public static byte[] image(String name) {
        byte[] img = new byte[IMAGE_WIDTH * IMAGE_HEIGHT];
        int seed = name.hashCode();
        for (int i = 0; i < img.length; i++) {
            // The pixels come from the name's hash and the pixel position, not from a sensor scan;
            // equal names give equal images.
            img[i] = (byte) ((i / IMAGE_WIDTH + seed) * 31 + (i % IMAGE_WIDTH));
        }
        return img;
    }

    private static byte[] be(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] reply(int status, int len, byte[]... parts) {
        int total = 8;
        for (byte[] p : parts) total += p.length;
        byte[] out = new byte[total];
        System.arraycopy(be(status), 0, out, 0, 4);
        System.arraycopy(be(len), 0, out, 4, 4);
        int off = 8;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, off, p.length);
            off += p.length;
        }
        return out;
    }

    private static byte[] reply(int status, byte[] data) {
        return reply(status, data.length, data);
    }

    private static byte[] bytes(char[] chars, int len) {
        byte[] b = new byte[Math.min(len, chars.length)];
        for (int i = 0; i < b.length; i++) b[i] = (byte) chars[i];
        return b;
    }

    // ---------------------------------------------------------------- FIPS
    private enum FipsOp { NONE, CAPTURE, ENROLL, VERIFY_ALL, VERIFY, GRAB }

    private FipsOp fipsOp = FipsOp.NONE;
    private byte[] fipsProbe;
    private int grabOffset;
    private int nextUid = 1;
    private final Map<Integer, byte[]> fipsBase = new LinkedHashMap<>();
    private String appData = "";

    public synchronized int PTInit(String port, int baud) {
        fipsOp = FipsOp.NONE;
        // No serial port is opened here. Any non-empty port with a positive baud succeeds.
        return port == null || port.isEmpty() || baud <= 0 ? -1 : 0;
    }

    public synchronized int PTExit(String port) {
        fipsOp = FipsOp.NONE;
        return 0;
    }

    private int startFips(FipsOp op) {
        fipsOp = op;
        grabOffset = 0;
        return 0;
    }

    public synchronized int PTCapture(char seq) {
        return startFips(FipsOp.CAPTURE);
    }

    public synchronized int PTEnroll(char seq) {
        return startFips(FipsOp.ENROLL);
    }

    public synchronized int PTVerifyALL(char seq) {
        return startFips(FipsOp.VERIFY_ALL);
    }

    public synchronized int PTGrab(char seq) {
        return startFips(FipsOp.GRAB);
    }

    public synchronized int PTVerify(char seq, char[] data, int len) {
        fipsProbe = bytes(data, len);
        return startFips(FipsOp.VERIFY);
    }

    public synchronized int PTGUICancel(char seq) {
        fipsOp = FipsOp.NONE;
        return 0;
    }

    /** The next reply of the command in progress; 0x2F while no finger is on the sensor. */
    public byte[] PTResponseContinue(char seq) {
        try {
            // Replies are made up from the finger set by putFinger rather than read from a module.
            // The seq argument is ignored here, as in every FIPS call of this stub.
            Thread.sleep(5);
        } catch (InterruptedException ignored) {
        }
        synchronized (this) {
            if (fipsOp == FipsOp.NONE) {
                return reply(FIPS_CANCELLED, new byte[0]);
            }
            if (finger == null) {
                return reply(FIPS_WAIT_FINGER, new byte[0]);
            }
            byte[] tpl = template(finger, TEMPLATE_SIZE);
            FipsOp op = fipsOp;
            fipsOp = FipsOp.NONE;
            switch (op) {
                case CAPTURE:
                    return reply(0, tpl);
                case ENROLL:
                    int uid = nextUid++;
                    fipsBase.put(uid, tpl);
                    return reply(0, tpl.length, be(uid), tpl);
                case VERIFY_ALL:
                    for (Map.Entry<Integer, byte[]> e : fipsBase.entrySet()) {
                        if (Arrays.equals(e.getValue(), tpl)) {
                            return reply(0, be(e.getKey()));
                        }
                    }
                    return reply(NO_MATCH, new byte[0]);
                case VERIFY:
                    return reply(Arrays.equals(fipsProbe, tpl) ? 0 : NO_MATCH, new byte[0]);
                default: // GRAB: the image in chunks, then status 0
                    byte[] img = image(finger);
                    if (grabOffset >= img.length) {
                        return reply(0, new byte[0]);
                    }
                    fipsOp = FipsOp.GRAB;
                    int end = Math.min(img.length, grabOffset + CHUNK);
                    byte[] chunk = Arrays.copyOfRange(img, grabOffset, end);
                    grabOffset = end;
                    return reply(FIPS_IMAGE_CHUNK, chunk);
            }
        }
    }

    public synchronized int PTDeleteAllFingers(char seq) {
        fipsBase.clear();
        return 0;
    }

    public synchronized int PTStoreFinger(byte seq, byte[] data) {
        int uid = nextUid++;
        fipsBase.put(uid, Arrays.copyOf(data, TEMPLATE_SIZE));
        return uid;
    }

    public synchronized byte[] PTListAllFingers(char seq) {
        return reply(0, be(fipsBase.size()));
    }

    /** Firmware version bytes 0,0,0,5 (the TCD58v3 sensor). */
    public synchronized byte[] PTInfo(char seq) {
        return reply(0, new byte[]{0, 0, 0, 5});
    }

    public synchronized int PTSetAppData(char seq, char[] data, char len) {
        appData = new String(data, 0, len);
        return 0;
    }

    public synchronized byte[] PTGetAppData(char seq) {
        return reply(0, appData.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The template with a one-byte header naming the target format (16 ANSI .. 19 ISO compact). */
    public synchronized byte[] PTConvertTemplateEx(byte seq, byte format, byte[] data, int len) {
        byte[] out = new byte[len + 1];
        out[0] = format;
        // The template bytes are copied unchanged after the format byte; no conversion to that
        // format takes place.
        System.arraycopy(data, 0, out, 1, len);
        return reply(0, out);
    }

    // ---------------------------------------------------------------- Morpho
    private static final class MorphoRecord {
        final String id;
        final String userId;
        final byte[] template;

        MorphoRecord(String id, String userId, byte[] template) {
            this.id = id;
            this.userId = userId;
            this.template = template;
        }
    }

    private final Map<String, MorphoRecord> morphoBase = new LinkedHashMap<>();
    private int securityLevel = 1;
    private boolean morphoStop;
    private boolean morphoWaiting;

    public synchronized int MorphoFingerInit(String path, String model, int baud) {
        // Nothing is opened, and model and baud are ignored; only an empty or null path fails.
        return path == null || path.isEmpty() ? -1 : 0;
    }

    public synchronized int MorphoFingerFree(String path) {
        return 0;
    }

    public synchronized int MorphoEraseAllBase() {
        morphoBase.clear();
        return 0;
    }

    public synchronized int MorphoStop() {
        morphoStop = true;
        notifyAll();
        return 0;
    }

    public synchronized int MorphoGetSecurityLevel() {
        return securityLevel;
    }

    public synchronized int MorphoSetSecurityLevel(int level) {
        securityLevel = level;
        return 0;
    }

    public synchronized int MorphoLoadKs(byte[] ks) {
        // Only the key's length is checked; its bytes are neither verified nor used.
        return ks.length == 24 ? 0 : -1;
    }

    /** 1 ("place a finger") while a command waits for one, else -1 (no message). */
    public synchronized int MorphoFingerMessage() {
        return morphoWaiting ? 1 : -1;
    }

    // blocks until a finger is on the sensor; null when MorphoStop came first
    private String awaitFinger() {
        morphoStop = false;
        morphoWaiting = true;
        try {
            while (finger == null && !morphoStop) {
                wait(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            morphoWaiting = false;
        }
        return morphoStop ? null : finger;
    }

    private static String field(char[] lengthPrefixed) {
        return new String(lengthPrefixed, 1, lengthPrefixed[0]);
    }

    public synchronized int MorphoEnroll(char seq, char[] id, char[] userId, String imagePath, int saveImage) {
        String f = awaitFinger();
        if (f == null) {
            return STOPPED;
        }
        morphoBase.put(field(id), new MorphoRecord(field(id), field(userId), template(f, TEMPLATE_SIZE)));
        if (saveImage == 1) {
            try (FileOutputStream out = new FileOutputStream(imagePath)) {
                out.write(image(f));
            } catch (IOException e) {
                return -1;
            }
        }
        return 0;
    }

    public synchronized byte[] MorphoDescriptor() {
        // A fixed descriptor whatever module is attached; MorphoPIDSN likewise returns fixed text.
        return reply(0, "MSO1300 E2 stand-in".getBytes(StandardCharsets.US_ASCII));
    }

    public synchronized byte[] MorphoPIDSN() {
        return reply(0, "PID1300-SN0001".getBytes(StandardCharsets.US_ASCII));
    }

    public synchronized byte[] MorphoCapture(char seq, char templateType) {
        String f = awaitFinger();
        return f == null ? reply(STOPPED, new byte[0]) : reply(0, template(f, TEMPLATE_SIZE));
    }

    public synchronized byte[] MorphoCapturePKComp(char seq, char mode) {
        // The mode is passed on as templateType, which MorphoCapture ignores, so every mode gives
        // the same 64-byte template.
        return MorphoCapture(seq, mode);
    }

    public synchronized byte[] MorphoVerifyPKComp(char seq, byte[] data, int length) {
        String f = awaitFinger();
        if (f == null) {
            return be(STOPPED);
        }
        return be(Arrays.equals(Arrays.copyOf(data, length), template(f, TEMPLATE_SIZE)) ? 0 : NO_MATCH);
    }

    /** [0,4) status, [4] id length, id, user id length, user id. */
    public synchronized byte[] MorphoIdentify(char seq) {
        String f = awaitFinger();
        if (f == null) {
            return be(STOPPED);
        }
        byte[] tpl = template(f, TEMPLATE_SIZE);
        for (MorphoRecord r : morphoBase.values()) {
            if (Arrays.equals(r.template, tpl)) {
                byte[] id = r.id.getBytes(StandardCharsets.ISO_8859_1);
                byte[] uid = r.userId.getBytes(StandardCharsets.ISO_8859_1);
                byte[] out = new byte[4 + 1 + id.length + 1 + uid.length];
                out[4] = (byte) id.length;
                System.arraycopy(id, 0, out, 5, id.length);
                out[5 + id.length] = (byte) uid.length;
                System.arraycopy(uid, 0, out, 6 + id.length, uid.length);
                return out;
            }
        }
        return be(NO_MATCH);
    }

    // ---------------------------------------------------------------- TLK1NC
    private final Map<Integer, byte[]> tlkFlash = new TreeMap<>();
    private final Map<Integer, byte[]> tlkBuffers = new TreeMap<>();
    private int uploadProgress;

    private static int id(char[] loHi) {
        return loHi[0] | (loHi[1] << 8);
    }

    private Map<Integer, byte[]> tlkStore(char type) {
        return type == 1 ? tlkFlash : tlkBuffers;
    }

    public synchronized int DAJFingerInit(int deviceId, String port, int rate) {
        // Nothing is opened, and deviceId and rate are ignored; only an empty or null port fails.
        return port == null || port.isEmpty() ? -1 : 0;
    }

    public synchronized int DAJFingerFree(int deviceId) {
        return 0;
    }

    public synchronized int DAJfingerCLEARTemplate() {
        tlkFlash.clear();
        return 0;
    }

    public synchronized int DAJfingerCLEARTemplateBuffer() {
        tlkBuffers.clear();
        return 0;
    }

    public synchronized int DAJfingerDELTemplate(char type, char[] id) {
        return tlkStore(type).remove(id(id)) != null ? 0 : 1;
    }

    public synchronized int DAJfingerDOWNTemplate(char type, char[] id, char[] data) {
        tlkStore(type).put(id(id), bytes(data, data.length));
        return 0;
    }

    /** 0 when both templates come from the same finger, 8 when they differ or one is empty. */
    public synchronized int DAJfingerPKTemplate(char type1, char[] id1, char type2, char[] id2) {
        byte[] a = tlkStore(type1).get(id(id1));
        byte[] b = tlkStore(type2).get(id(id2));
        return a != null && Arrays.equals(a, b) ? 0 : 8;
    }

    public synchronized int DAJfingerGETTemplateCount() {
        return tlkFlash.size();
    }

    /** Extracts the last image's template into a buffer (type 0) or flash page (type 1). */
    public synchronized int DAJfingerStoreChar(char type, char[] id) {
        if (tlkImage == null) {
            return 0x15;
        }
        tlkStore(type).put(id(id), template(tlkImage, TLK_TEMPLATE_SIZE));
        return 0;
    }

    /** The image size when a finger is on the sensor (the image is kept), else 0. */
    public synchronized int DAJfingerGETImage() {
        if (finger == null) {
            return 0;
        }
        tlkImage = finger;
        uploadProgress = 0;
        return IMAGE_WIDTH * IMAGE_HEIGHT;
    }

    /** Mode 0: the image packed two pixels a byte (4 bits each); modes 1 and 2: raw halves. */
    public synchronized int DAJfingerUPImage(byte mode, byte[] buffer) {
        if (tlkImage == null) {
            return -1;
        }
        byte[] img = image(tlkImage);
        int half = img.length / 2;
        if (mode == 0) {
            for (int i = 0; i < half; i++) {
                buffer[i] = (byte) ((img[2 * i] & 0xF0) | ((img[2 * i + 1] & 0xF0) >>> 4));
            }
        } else {
            System.arraycopy(img, (mode - 1) * half, buffer, 0, half);
        }
        uploadProgress = mode == 1 ? 50 : 100;
        return half;
    }

    public synchronized int DAJfingerUPImageProgress() {
        return uploadProgress;
    }

    /** [0]=0, [2..3] page id low byte first, when a flash page in the range holds the buffer's template. */
    public synchronized char[] DAJfingerSearchTemplate(char[] buffer, char[] start, char[] range) {
        byte[] probe = tlkBuffers.get(id(buffer));
        for (Map.Entry<Integer, byte[]> e : tlkFlash.entrySet()) {
            int page = e.getKey();
            if (probe != null && page >= id(start) && page < id(start) + id(range) && Arrays.equals(e.getValue(), probe)) {
                return new char[]{0, 0, (char) (page & 0xFF), (char) (page >> 8)};
            }
        }
        return new char[]{9, 0, 0, 0};
    }

    /** [0] status, [2,1026) the template. */
    public synchronized char[] DAJfingerUPTemplate(char type, char[] id) {
        byte[] t = tlkStore(type).get(id(id));
        if (t == null) {
            return new char[]{1};
        }
        char[] out = new char[2 + TLK_TEMPLATE_SIZE];
        for (int i = 0; i < TLK_TEMPLATE_SIZE && i < t.length; i++) out[2 + i] = (char) (t[i] & 0xFF);
        return out;
    }

    // ---------------------------------------------------------------- switches and A8 outputs
    public synchronized void FingerprintSwitchUart(int deviceId) {
        // The deviceId argument is ignored, and so it is in the other switch calls. Routes are
        // only recorded in the routes map; no hardware is switched.
        routes.put("fingerprint", "uart");
    }

    public synchronized void FingerprintSwitchUsb(int deviceId) {
        routes.put("fingerprint", "usb");
    }

    public synchronized void UsbToHost(int deviceId) {
        routes.put("usb", "host");
    }

    public synchronized void UsbToFingerprint(int deviceId) {
        routes.put("usb", "fingerprint");
    }

    private int output(String name, int level) {
        // The level is only recorded in outputs; no output line is driven.
        outputs.put(name, level);
        return 0;
    }

    public synchronized int A8UhfOutput3On(int deviceId) {
        return output("OUT3", 1);
    }

    public synchronized int A8UhfOutput3Off(int deviceId) {
        return output("OUT3", 0);
    }

    public synchronized int A8UhfOutput4On(int deviceId) {
        return output("OUT4", 1);
    }

    public synchronized int A8UhfOutput4Off(int deviceId) {
        return output("OUT4", 0);
    }

    // ---------------------------------------------------------------- UARTs and GPIO pins
    public final Map<String, A4Board> uartBoards = new TreeMap<>();
    public final Map<Integer, Integer> pins = new TreeMap<>();
    private final Map<Integer, A4Board> openUarts = new TreeMap<>();
    private final Map<Integer, java.util.concurrent.LinkedBlockingQueue<byte[]>> uartRx = new TreeMap<>();
    private int nextFd = 3;

    /** A handle to the board on path, or -1 when nothing is attached there. */
    public synchronized int UartOpen(String path, int baud) {
        // The baud is ignored and no device file is opened; only a board attached in uartBoards
        // can be reached. Handles count up from 3 and are never reused.
        A4Board board = uartBoards.get(path);
        if (board == null) {
            return -1;
        }
        int fd = nextFd++;
        openUarts.put(fd, board);
        uartRx.put(fd, new java.util.concurrent.LinkedBlockingQueue<byte[]>());
        return fd;
    }

    public int UartWrite(int fd, byte[] data) {
        A4Board board;
        java.util.concurrent.LinkedBlockingQueue<byte[]> rx;
        synchronized (this) {
            board = openUarts.get(fd);
            rx = uartRx.get(fd);
        }
        if (board == null) {
            return -1;
        }
        // The board answers each write at once. Its reply is queued whole and read back by one
        // UartRead.
        byte[] reply = board.answer(data);
        if (reply != null) {
            rx.offer(reply);
        }
        return data.length;
    }

    /** Bytes received within timeoutMs (0 when none), -1 once the UART is closed. */
    public int UartRead(int fd, byte[] buf, int timeoutMs) {
        java.util.concurrent.LinkedBlockingQueue<byte[]> rx;
        synchronized (this) {
            rx = uartRx.get(fd);
        }
        if (rx == null) {
            return -1;
        }
        try {
            byte[] data = rx.poll(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (data == null) {
                return 0;
            }
            System.arraycopy(data, 0, buf, 0, data.length);
            return data.length;
        } catch (InterruptedException e) {
            return -1;
        }
    }

    public synchronized int UartClose(int fd) {
        openUarts.remove(fd);
        uartRx.remove(fd);
        return 0;
    }

    public synchronized int GpioSet(int pin, int level) {
        // Levels are only stored; GpioGet gives 0 for a pin never set.
        pins.put(pin, level);
        return 0;
    }

    public synchronized int GpioGet(int pin) {
        Integer level = pins.get(pin);
        return level == null ? 0 : level;
    }
}
