package app.frame;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A frame link to a board over a pair of streams (a UART or a socket): commands go out, a reader
 * thread sorts incoming frames into replies to the command awaited and frames the board sends
 * on its own (nextFrame).
 */
public class FrameLink {
    public static final int REPLY_TIMEOUT = 1000;

    private OutputStream out;
    private Thread readerThread;
    private final FrameCodec.FrameReader reader = new FrameCodec.FrameReader();
    private final LinkedBlockingQueue<FrameCodec.Frame> replies = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<FrameCodec.Frame> unsolicited = new LinkedBlockingQueue<>(1024);
    private volatile int awaited = -1;

    public synchronized void open(final InputStream in, OutputStream out) {
        this.out = out;
        reader.reset();
        readerThread = new Thread("FrameLink") {
            @Override
            public void run() {
                byte[] buf = new byte[256];
                try {
                    int n;
                    while (!isInterrupted() && (n = in.read(buf)) >= 0) {
                        for (int i = 0; i < n; i++) {
                            byte[] raw = reader.feed(buf[i]);
                            FrameCodec.Frame f = FrameCodec.decode(raw);
                            if (f != null) {
                                (f.cmd == awaited ? replies : unsolicited).offer(f);
                            }
                        }
                    }
                } catch (IOException ignored) {
                    // link closed
                }
            }
        };
        readerThread.setDaemon(true);
        readerThread.start();
    }

    public synchronized void close() {
        if (readerThread != null) {
            readerThread.interrupt();
            readerThread = null;
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }

    /** Sends command and collects the frames of type replyCmd: the first within timeoutMs, then any following closely. */
    public synchronized List<FrameCodec.Frame> parseAll(byte[] command, int replyCmd, int timeoutMs) {
        List<FrameCodec.Frame> list = new ArrayList<>();
        if (out == null) {
            return list;
        }
        replies.clear();
        awaited = replyCmd;
        try {
            out.write(command);
            out.flush();
            FrameCodec.Frame f = replies.poll(timeoutMs, TimeUnit.MILLISECONDS);
            while (f != null) {
                list.add(f);
                f = replies.poll(50, TimeUnit.MILLISECONDS);
            }
        } catch (IOException | InterruptedException e) {
            return list;
        } finally {
            awaited = -1;
        }
        return list;
    }

    /** Sends command and returns the first reply of type replyCmd, or null after REPLY_TIMEOUT. */
    public FrameCodec.Frame parse(byte[] command, int replyCmd) {
        List<FrameCodec.Frame> list = parseAll(command, replyCmd, REPLY_TIMEOUT);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The next frame the board sent on its own, or null. */
    public FrameCodec.Frame nextFrame() {
        return unsolicited.poll();
    }
}
