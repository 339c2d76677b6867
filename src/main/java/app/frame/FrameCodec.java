package app.frame;

import java.io.ByteArrayOutputStream;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Frames of the UHF modules and boards: A5 5A, total length (2 bytes, big-endian), command,
 * data, checksum (XOR of the length, command and data bytes), 0D 0A. Key reports may also start
 * with C8 8C.
 */
public final class FrameCodec {
    public static final int MIN_LENGTH = 8;

    private FrameCodec() {
    }

    public static byte[] build(int cmd, byte... data) {
        int len = MIN_LENGTH + data.length;
        byte[] f = new byte[len];
        f[0] = (byte) 0xA5;
        f[1] = 0x5A;
        f[2] = (byte) (len >> 8);
        f[3] = (byte) len;
        f[4] = (byte) cmd;
        System.arraycopy(data, 0, f, 5, data.length);
        f[len - 3] = checksum(f, len);
        f[len - 2] = 0x0D;
        f[len - 1] = 0x0A;
        return f;
    }

    static byte checksum(byte[] f, int len) {
        byte cs = 0;
        for (int i = 2; i < len - 3; i++) {
            cs ^= f[i];
        }
        return cs;
    }

    static boolean isHeader(byte b0, byte b1) {
        return (b0 == (byte) 0xA5 && b1 == 0x5A) || (b0 == (byte) 0xC8 && b1 == (byte) 0x8C);
    }

    /** The frame in raw, or null when it is not one whole valid frame. */
    public static Frame decode(byte[] raw) {
        if (raw == null || raw.length < MIN_LENGTH || !isHeader(raw[0], raw[1])) {
            return null;
        }
        int len = ((raw[2] & 0xFF) << 8) | (raw[3] & 0xFF);
        if (len != raw.length || raw[len - 2] != 0x0D || raw[len - 1] != 0x0A || checksum(raw, len) != raw[len - 3]) {
            return null;
        }
        return new Frame(raw);
    }

    /** A received frame: payload is the command byte and the data, status the data alone. */
    public static class Frame {
        public final int cmd;
        public final byte[] payload;
        public final byte[] status;

        Frame(byte[] raw) {
            cmd = raw[4] & 0xFF;
            payload = java.util.Arrays.copyOfRange(raw, 4, raw.length - 3);
            status = java.util.Arrays.copyOfRange(raw, 5, raw.length - 3);
        }
    }

    /** Reassembles frames from bytes as they arrive, skipping noise and broken frames. */
    public static class FrameReader {
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        public synchronized void reset() {
            pending.reset();
        }

        /** Adds one byte; returns the frame it completes, else null. */
        public synchronized byte[] feed(byte b) {
            pending.write(b);
            byte[] buf = pending.toByteArray();
            int start = 0;
            byte[] frame = null;
            while (buf.length - start >= 2) {
                if (!isHeader(buf[start], buf[start + 1])) {
                    start++;
                    continue;
                }
                if (buf.length - start < 4) {
                    break;
                }
                int len = ((buf[start + 2] & 0xFF) << 8) | (buf[start + 3] & 0xFF);
                if (len < MIN_LENGTH) {
                    start++;
                    continue;
                }
                if (buf.length - start < len) {
                    break;
                }
                byte[] candidate = java.util.Arrays.copyOfRange(buf, start, start + len);
                if (decode(candidate) != null) {
                    frame = candidate;
                    start += len;
                    break;
                }
                start++;
            }
            pending.reset();
            pending.write(buf, start, buf.length - start);
            return frame;
        }

        /**
         * Takes bytes from queue until a frame is complete (returned) or timeoutMs passes (null).
         * isClean drops a partly read frame first; a null queue only does that.
         */
        public byte[] readFrame(Queue queue, int timeoutMs, boolean isClean) {
            if (isClean) {
                reset();
            }
            if (queue == null) {
                return null;
            }
            long deadline = System.currentTimeMillis() + timeoutMs;
            while (true) {
                long left = deadline - System.currentTimeMillis();
                Object b;
                try {
                    b = queue instanceof BlockingQueue
                            ? ((BlockingQueue) queue).poll(Math.max(0, left), TimeUnit.MILLISECONDS)
                            : queue.poll();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
                if (b == null) {
                    return null;
                }
                byte[] frame = feed((Byte) b);
                if (frame != null) {
                    return frame;
                }
            }
        }
    }
}
