// Stand-in for a Bluetooth label printer of the SDK's own protocol (com/melbebex): it reads the
// frames the SDK writes (55 55 cmd len data chk AA AA, as DataSend and IxlebexSppPacket build them)
// and answers as DataCheck and the print tasks parse them. Pages are rebuilt from the page size,
// RFID and line frames (0x83/0x84/0x85) and "printed" one copy per progress poll.
package com.ixlebex.fixed_assets.printer;

import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.IxlebexSppPacket;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

public class LabelPrinter {

    /** A printed (or queued) page: size in dots, copies, the EPC written, black dots in its lines. */
    public static final class Page {
        public int width;
        public int height;
        public int copies;
        public int printed;
        public String epc = "";
        public int lines;
        public int dots;

        @Override
        public String toString() {
            return width + "x" + height + " copies " + copies + " epc " + (epc.isEmpty() ? "-" : epc);
        }
    }

    public static final int MAX_PACKET = 2000;
    public static final int BLOCK_LINES = 200;
    public static final int HEAD_WIDTH = 384;
    /** How long one copy takes to print. */
    public static final long PRINT_MS = 250;
    /** The fault an open cover reports while printing (ErrorCode.COVER_OPEN's category). */
    public static final int COVER_OPEN = 0x01;

    public final String name;
    public final String mac;
    public volatile String softwareVersion = "3.0.3";
    public volatile String hardwareVersion = "1.03";
    public volatile int battery = 4;
    /** Raw cover byte of the status reply: 0 closed, 1 open (a print stops on the cover fault). */
    public volatile int cover = 0;
    /** Printer fault to report in the progress replies until cleared (ErrorCode category, 0 none). */
    public volatile int fault = 0;
    /** Jobs ended (end job or cancel) so far. */
    public volatile int jobsEnded;
    /** The link is gone: every write fails. */
    public volatile boolean gone = false;

    private final List<Page> pages = Collections.synchronizedList(new ArrayList<>());
    private final Deque<Page> queue = new ArrayDeque<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    /** Answers sent a moment later (firmware transfer): {due time ms, bytes}. */
    private final Deque<Object[]> deferred = new ArrayDeque<>();
    private Page current;
    private int printedTotal;
    private volatile boolean paused;
    private long readyAt;
    private int rowsReceived;

    // firmware upgrade in progress
    private String firmwareVersion;
    private String firmwareCheck;
    private ByteArrayOutputStream firmware;

    public LabelPrinter(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public boolean isPaused() {
        return paused;
    }

    public List<Page> pages() {
        synchronized (pages) {
            return new ArrayList<>(pages);
        }
    }

    /** Bytes the printer sends on its own once their time has come (firmware transfer). */
    public synchronized byte[] nextDeferred() {
        Object[] next = deferred.peek();
        if (next == null || (long) next[0] > System.currentTimeMillis()) {
            return null;
        }
        deferred.poll();
        return (byte[]) next[1];
    }

    private void later(byte[] bytes) {
        if (bytes.length > 0) {
            deferred.add(new Object[]{System.currentTimeMillis() + 30, bytes});
        }
    }

    /**
     * Takes what the SDK wrote and returns the printer's answer (possibly empty). Frames split
     * over several writes are joined first.
     */
    public synchronized byte[] receive(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
        byte[] buf = pending.toByteArray();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        int p = 0;
        while (p < buf.length) {
            if (buf[p] != 0x55 || p + 1 < buf.length && buf[p + 1] != 0x55) {
                p++;
                continue;
            }
            if (p + 4 > buf.length) {
                break;
            }
            int cmd = buf[p + 2] & 0xFF;
            boolean crcFrame = isFirmwareFrame(cmd);
            int len = crcFrame ? buf[p + 5] & 0xFF : buf[p + 3] & 0xFF;
            int total = crcFrame ? len + 12 : len + 7;
            if (p + total > buf.length) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(buf, p, p + total);
            if (frame[total - 1] != (byte) 0xAA || frame[total - 2] != (byte) 0xAA || !crcFrame && !xorOk(frame)) {
                p++;
                continue;
            }
            if (crcFrame) {
                later(firmwareFrame(frame));
            } else {
                byte[] answer = answer(cmd, Arrays.copyOfRange(frame, 4, 4 + len));
                reply.write(answer, 0, answer.length);
            }
            p += total;
        }
        pending.reset();
        pending.write(buf, p, buf.length - p);
        return reply.toByteArray();
    }

    private static boolean xorOk(byte[] frame) {
        byte x = 0;
        for (int i = 2; i < frame.length - 3; i++) {
            x ^= frame[i];
        }
        return x == frame[frame.length - 3];
    }

    private static byte[] frame(int cmd, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return new IxlebexSppPacket((byte) cmd, bytes).toBytes();
    }

    private static byte[] frame(int cmd, byte[] data) {
        return new IxlebexSppPacket((byte) cmd, data).toBytes();
    }

    private byte[] answer(int cmd, byte[] d) {
        switch (cmd) {
            case 0xC1: // connect: protocol level V3
                return frame(0xC2, 0x03);
            case 0xA5: // status: packet sizes, write size and interval, colour, protocol 3.03
                return frame(0xB5, 0, 0, MAX_PACKET >> 8, MAX_PACKET & 0xFF, 0, BLOCK_LINES, 0x02, 0x00, 0,
                        0, 0, 3, 3, 0, 0, 0);
            case 0xAF:
                return config();
            case 0x40: // old info queries: 0x40 + n
                return info(d[0] & 0xFF);
            case 0x20: // module info: 3 hardware version, 4 software version
                return moduleInfo(d[0] & 0xFF);
            case 0xDC:
                return (d[0] & 0xFF) == 0x04 ? heartbeat() : information();
            case 0x1A: // RFID of the loaded label roll
                return rfidParameters();
            case 0x01: // print start
                return frame(0x02, 0x01);
            case 0x13: // page size
                current = new Page();
                current.height = ((d[0] & 0xFF) << 8) | (d[1] & 0xFF);
                current.width = ((d[2] & 0xFF) << 8) | (d[3] & 0xFF);
                current.copies = ((d[4] & 0xFF) << 8) | (d[5] & 0xFF);
                rowsReceived = 0;
                return frame(0x14, 0x01, 0x00);
            case 0x70: // RFID write for the current page
                if (current != null) {
                    current.epc = toHex(d);
                }
                return frame(0x71, 0x01);
            case 0x83:
            case 0x84:
            case 0x85:
                line(cmd, d);
                return new byte[0];
            case 0xD3: // line check: all rows of the block in?
                int rows = ((d[0] & 0xFF) << 8) | (d[1] & 0xFF);
                return DataGenerator.generateCheckData(rows, rowsReceived >= rows ? 0 : 1);
            case 0xE3: // end page: queued for printing
                if (current != null) {
                    if (queue.isEmpty()) {
                        readyAt = System.currentTimeMillis() + PRINT_MS;
                    }
                    queue.add(current);
                    pages.add(current);
                    current = null;
                }
                return frame(0xE4, 0x01);
            case 0xA3:
                return progress();
            case 0xA6: // 1 pause, 2 resume
                paused = (d[0] & 0xFF) == 0x01;
                return frame(0xB6, 0x01);
            case 0xF3: // end job
            case 0xDA:
                queue.clear();
                current = null;
                paused = false;
                printedTotal = 0;
                jobsEnded++;
                return frame(cmd == 0xF3 ? 0xF4 : 0xD0, 0x01);
            case 0xF5: // firmware upgrade start: ready, then ask for the check value
                firmwareVersion = (d[0] & 0xFF) + "." + String.format("%02d", d[1] & 0xFF);
                firmware = new ByteArrayOutputStream();
                later(DataGenerator.generateCyclicRedundancyCheck(
                        new byte[]{0x55, 0x55, (byte) 0x90, 0x00, 0x00, 0x01, 0x01}));
                return frame(0xF6, 0x01);
            default:
                return frame(0x00, 0x01);
        }
    }

    private byte[] info(int n) {
        switch (n) {
            case 8: // printer type: B32 family
                return frame(0x48, 0x08, 0x01);
            case 10:
                return frame(0x4A, battery);
            case 11:
                return frame(0x4B, name.getBytes(StandardCharsets.US_ASCII));
            default:
                return frame(0x00, 0x01);
        }
    }

    private byte[] moduleInfo(int type) {
        if (type == 4) {
            String[] v = softwareVersion.split("\\.");
            return frame(0x30, 0x04, Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
        }
        if (type == 3) {
            byte[] text = hardwareVersion.getBytes(StandardCharsets.US_ASCII);
            byte[] data = new byte[2 + text.length];
            data[0] = 0x03;
            data[1] = (byte) text.length;
            System.arraycopy(text, 0, data, 2, text.length);
            return frame(0x30, data);
        }
        return frame(0x00, 0x01);
    }

    /** Config entries {id, length, value}: dpi 203, RFID, battery 4..1, head 384, no compression. */
    private byte[] config() {
        int[] entries = {
                2, 1, 0x02,             // printer model: ribbon
                3, 1, 0x01,             // RFID written while printing
                4, 2, 0x00, 0xCB,       // 203 dpi
                5, 1, 0x01,             // label roll RFID readable
                6, 2, 4, 1,             // battery levels
                7, 2, 5, 1,             // density range
                8, 2, 5, 1,             // speed range
                10, 2, HEAD_WIDTH >> 8, HEAD_WIDTH & 0xFF,
                12, 1, 8,               // cut height
                13, 1, 0,               // head position
                15, 1, 0x01,            // RFID write supported
                29, 1, 0x00,            // no partial pages
                34, 1, 0x00};           // no image compression
        return frame(0xBF, entries);
    }

    private byte[] heartbeat() {
        // +6 battery, +7 temperature, +8 cover, +9 paper, +10 paper RFID, +11 ribbon RFID, +12 ribbon
        return frame(0xD9, 0, 0, battery, 25, cover, 1, 1, 1, 1);
    }

    private byte[] information() {
        String[] hw = hardwareVersion.split("\\.");
        String[] sw = softwareVersion.split("\\.");
        return frame(0xDE, Integer.parseInt(hw[0]), Integer.parseInt(hw[1]), Integer.parseInt(sw[0]),
                Integer.parseInt(sw[1]), HEAD_WIDTH >> 8, HEAD_WIDTH & 0xFF, 8, 0, 1, 1);
    }

    /** A label roll: uuid, bar code, batch, 50 m in all, used so far, type 1 (labels). */
    private byte[] rfidParameters() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] uuid = {0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70, (byte) 0x80};
        data.write(uuid, 0, uuid.length);
        byte[] bar = "6972842743589".getBytes(StandardCharsets.US_ASCII);
        data.write(bar.length);
        data.write(bar, 0, bar.length);
        byte[] batch = "B2024".getBytes(StandardCharsets.US_ASCII);
        data.write(batch.length);
        data.write(batch, 0, batch.length);
        int used = printedCopies();
        data.write(0);
        data.write(50);
        data.write(used >> 8);
        data.write(used);
        data.write(1);
        return frame(0x1B, data.toByteArray());
    }

    private int printedCopies() {
        int n = 0;
        for (Page page : pages()) {
            n += page.printed;
        }
        return n;
    }

    private void line(int cmd, byte[] d) {
        int lineNo = ((d[0] & 0xFF) << 8) | (d[1] & 0xFF);
        int repeat = cmd == 0x84 ? d[2] & 0xFF : d[5] & 0xFF;
        int dots = cmd == 0x84 ? 0 : (d[2] & 0xFF) + (d[3] & 0xFF) + (d[4] & 0xFF);
        rowsReceived = Math.max(rowsReceived, lineNo + repeat);
        if (current != null) {
            current.lines = Math.max(current.lines, lineNo + repeat);
            current.dots += dots * repeat;
        }
    }

    /**
     * One copy of the oldest queued page prints per poll, unless paused, faulted or open. Reply: printed
     * count, percent, free lines, fault, status (2 paused) and the EPC of the copy just printed.
     */
    private byte[] progress() {
        String epc = "";
        Page page = queue.peek();
        int fault = this.fault != 0 ? this.fault : cover != 0 ? COVER_OPEN : 0;
        if (!paused && fault == 0 && page != null && System.currentTimeMillis() >= readyAt) {
            readyAt = System.currentTimeMillis() + PRINT_MS;
            page.printed++;
            printedTotal++;
            epc = page.epc;
            if (page.printed >= page.copies) {
                queue.poll();
            }
        }
        byte[] rfid = fromHex(epc);
        int percent = queue.isEmpty() ? 100 : 0;
        byte[] data = new byte[9 + rfid.length];
        data[0] = (byte) (printedTotal >> 8);
        data[1] = (byte) printedTotal;
        data[2] = (byte) percent;
        data[4] = (byte) (MAX_PACKET >> 8);
        data[5] = (byte) MAX_PACKET;
        data[6] = (byte) fault;
        data[7] = (byte) (paused ? 2 : 1);
        data[8] = (byte) rfid.length;
        System.arraycopy(rfid, 0, data, 9, rfid.length);
        return frame(0xB3, data);
    }

    private static boolean isFirmwareFrame(int cmd) {
        return cmd == 0x91 || cmd == 0x92 || cmd == (DataGenerator.CMD_FIRMWARE_DATA & 0xFF);
    }

    /** Firmware frames: check value, data blocks (a short or empty one is the last), confirm. */
    private byte[] firmwareFrame(byte[] f) {
        int cmd = f[2] & 0xFF;
        byte[] head = Arrays.copyOf(f, f.length - 6);
        byte[] expected = DataGenerator.generateCyclicRedundancyCheck(head);
        if (!Arrays.equals(expected, f) || firmware == null) {
            return new byte[0];
        }
        int index = ((f[3] & 0xFF) << 8) | (f[4] & 0xFF);
        int len = f[5] & 0xFF;
        if (cmd == 0x91) {
            firmwareCheck = new String(f, 6, len, StandardCharsets.US_ASCII);
            return dataRequest(0);
        }
        if (cmd == 0x92) {
            softwareVersion = firmwareVersion + ".0";
            firmware = null;
            return new byte[0];
        }
        if (len > 0) {
            firmware.write(f, 6, len);
            return dataRequest(index + 1);
        }
        boolean ok = md5(firmware.toByteArray()).equalsIgnoreCase(firmwareCheck);
        return DataGenerator.generateCyclicRedundancyCheck(new byte[]{0x55, 0x55, (byte) 0x9D, 0, 0, 0x01, (byte) (ok ? 1 : 0)});
    }

    private static byte[] dataRequest(int index) {
        return DataGenerator.generateCyclicRedundancyCheck(
                new byte[]{0x55, 0x55, (byte) 0x9A, (byte) (index >> 8), (byte) index, 0x01, 0x01});
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
