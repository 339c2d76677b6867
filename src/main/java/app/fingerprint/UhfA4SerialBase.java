package app.fingerprint;

import app.frame.FrameCodec;
import app.frame.FrameLink;

import com.rscja.team.qcom.deviceapi.DeviceAPI;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * An A4 board on an RS232 UART: init opens the UART through the device API and runs the
 * transport (set by the subclass) over it; frameParser is the open link, null until then.
 */
public abstract class UhfA4SerialBase {
    public FrameLink transport;
    public FrameLink frameParser;
    private int fd = -1;

    public synchronized boolean init(String uartPath, int baudrate) {
        final DeviceAPI api = DeviceAPI.a();
        fd = api.UartOpen(uartPath, baudrate);
        if (fd < 0) {
            return false;
        }
        final int port = fd;
        transport.open(new InputStream() {
            @Override
            public int read() {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                byte[] buf = new byte[len];
                int n;
                while ((n = api.UartRead(port, buf, 100)) == 0) {
                    // poll until data arrives or the UART is closed (-1)
                }
                if (n > 0) {
                    System.arraycopy(buf, 0, b, off, n);
                }
                return n;
            }
        }, new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                api.UartWrite(port, Arrays.copyOfRange(b, off, off + len));
            }
        });
        frameParser = transport;
        return true;
    }

    public synchronized boolean free() {
        if (frameParser != null) {
            frameParser.close();
            frameParser = null;
            DeviceAPI.a().UartClose(fd);
        }
        return true;
    }

    /** Sends data and returns the first reply of type replyCmd, or null. */
    public FrameCodec.Frame readReply(byte[] data, int replyCmd) {
        return frameParser.parse(data, replyCmd);
    }

    /** Sends data and returns the replies of type replyCmd received within timeoutMs, or null when none. */
    public List<FrameCodec.Frame> readReplies(byte[] data, int replyCmd, int timeoutMs) {
        List<FrameCodec.Frame> list = frameParser.parseAll(data, replyCmd, timeoutMs);
        return list.isEmpty() ? null : list;
    }
}
