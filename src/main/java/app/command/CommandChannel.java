package app.command;

import app.frame.FrameCodec;
import app.frame.FrameLink;

/**
 * The A4 board's GPIO commands: builds each command frame and reads its reply. The command byte
 * of a reply equals the request's: 14-17 outputs 1-4, 18/19 Wiegand data 0/1 (data: level 0/1;
 * reply data [1] = done), 20 inputs (reply data: 2 bytes big-endian, bit 0 = valid, bits 1-4 =
 * GPIO1-4); the board pushes input changes as command 21 with the same 2 bytes. A serial reader
 * also sends through it (it is a FrameLink).
 */
public class CommandChannel extends FrameLink {
    public static final int OUTPUT1 = 14;
    public static final int WG_DATA0 = 18;
    public static final int WG_DATA1 = 19;
    public static final int INPUTS = 20;
    public static final int INPUT_CHANGED = 21;

    public byte[] queryInputs() {
        return FrameCodec.build(INPUTS);
    }

    public byte[] buildOutput1Command(int level) {
        return FrameCodec.build(OUTPUT1, (byte) level);
    }

    public byte[] buildOutput2Command(int level) {
        return FrameCodec.build(OUTPUT1 + 1, (byte) level);
    }

    public byte[] buildOutput3Command(int level) {
        return FrameCodec.build(OUTPUT1 + 2, (byte) level);
    }

    public byte[] buildOutput4Command(int level) {
        return FrameCodec.build(OUTPUT1 + 3, (byte) level);
    }

    public byte[] buildWgData0Command(int level) {
        return FrameCodec.build(WG_DATA0, (byte) level);
    }

    public byte[] buildWgData1Command(int level) {
        return FrameCodec.build(WG_DATA1, (byte) level);
    }

    /** The input status bits, or -1 when the reply carries fewer than two bytes. */
    public int parseInputBits(byte[] status) {
        if (status == null || status.length < 2) {
            return -1;
        }
        return ((status[0] & 0xFF) << 8) | (status[1] & 0xFF);
    }

    private static boolean done(byte[] status) {
        return status != null && status.length > 0 && status[0] == 1;
    }

    public boolean parseOutput1Result(byte[] status) {
        return done(status);
    }

    public boolean parseOutput2Result(byte[] status) {
        return done(status);
    }

    public boolean parseOutput3Result(byte[] status) {
        return done(status);
    }

    public boolean parseOutput4Result(byte[] status) {
        return done(status);
    }

    public boolean parseWgData0Result(byte[] status) {
        return done(status);
    }

    public boolean parseWgData1Result(byte[] status) {
        return done(status);
    }
}
