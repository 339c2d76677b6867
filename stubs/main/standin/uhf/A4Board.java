// Stand-in for an A4 UHF board's GPIO controller (no hardware here): keeps the levels of its four
// inputs (setInput, as the outside world drives them), four outputs and two Wiegand data lines,
// answers the GPIO command frames (A5 5A len cmd data xor 0D 0A: 14-17 outputs, 18/19 Wiegand,
// 20 inputs) and pushes input changes as frame 21 to a network client.
package standin.uhf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class A4Board {
    public final int[] inputs = new int[4];
    public final int[] outputs = new int[4];
    public final int[] wiegand = new int[2];
    private OutputStream pushTo;

    public static byte[] frame(int cmd, byte... data) {
        int len = 8 + data.length;
        byte[] f = new byte[len];
        f[0] = (byte) 0xA5;
        f[1] = 0x5A;
        f[2] = (byte) (len >> 8);
        f[3] = (byte) len;
        f[4] = (byte) cmd;
        System.arraycopy(data, 0, f, 5, data.length);
        byte cs = 0;
        for (int i = 2; i < len - 3; i++) cs ^= f[i];
        f[len - 3] = cs;
        f[len - 2] = 0x0D;
        f[len - 1] = 0x0A;
        return f;
    }

    // bit 0 valid, bits 1-4 GPIO1-4, big-endian
    private byte[] inputBits() {
        int s = 1;
        for (int i = 0; i < 4; i++) s |= (inputs[i] & 1) << (i + 1);
        return new byte[]{(byte) (s >> 8), (byte) s};
    }

    /** The reply to one command frame, or null for anything else. */
    public synchronized byte[] answer(byte[] f) {
        if (f.length < 8 || f[0] != (byte) 0xA5 || f[1] != 0x5A) {
            return null;
        }
        int cmd = f[4] & 0xFF;
        byte[] data = Arrays.copyOfRange(f, 5, f.length - 3);
        if (cmd >= 14 && cmd <= 17 && data.length == 1) {
            outputs[cmd - 14] = data[0];
        } else if ((cmd == 18 || cmd == 19) && data.length == 1) {
            wiegand[cmd - 18] = data[0];
        } else if (cmd == 20) {
            return frame(20, inputBits());
        } else {
            return frame(cmd, (byte) 0);
        }
        return frame(cmd, (byte) 1);
    }

    public synchronized void setPushTarget(OutputStream out) {
        pushTo = out;
    }

    public synchronized void setInput(int gpio, int level) {
        inputs[gpio - 1] = level;
        if (pushTo != null) {
            try {
                pushTo.write(frame(21, inputBits()));
                pushTo.flush();
            } catch (IOException e) {
                pushTo = null;
            }
        }
    }
}
