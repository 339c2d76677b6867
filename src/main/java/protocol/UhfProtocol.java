package protocol;

import app.frame.FrameCodec;

import com.rscja.deviceapi.entity.UHFTAGInfo;

/**
 * The UHF module's inventory commands and tag reports, in FrameCodec frames: 0x82 starts
 * continuous inventory (reply 0x82, data [1] = started), 0x8C stops it (reply 0x8C); while it
 * runs the module sends one 0x83 frame a tag: PC (2 bytes), EPC (PC bits 15-11 words), RSSI
 * (2 bytes signed, 0.1 dBm), antenna (1 byte).
 */
public class UhfProtocol {
    public static final int START_INVENTORY = 0x82;
    public static final int TAG = 0x83;
    public static final int STOP_INVENTORY = 0x8C;

    private static final UhfProtocol INSTANCE = new UhfProtocol();

    public static UhfProtocol getInstance() {
        return INSTANCE;
    }

    public byte[] buildStartInventory() {
        return FrameCodec.build(START_INVENTORY);
    }

    public byte[] buildStopInventory() {
        return FrameCodec.build(STOP_INVENTORY);
    }

    /** The tag in one 0x83 frame, or null for any other frame (or none). */
    public UHFTAGInfo parseContinuousInventoryTagData(byte[] frame) {
        FrameCodec.Frame f = FrameCodec.decode(frame);
        if (f == null || f.cmd != TAG || f.status.length < 2) {
            return null;
        }
        byte[] d = f.status;
        int epcLen = ((d[0] & 0xFF) >> 3) * 2;
        if (d.length < 2 + epcLen + 3) {
            return null;
        }
        StringBuilder epc = new StringBuilder();
        for (int i = 2; i < 2 + epcLen; i++) {
            epc.append(String.format("%02X", d[i] & 0xFF));
        }
        short rssi = (short) (((d[2 + epcLen] & 0xFF) << 8) | (d[3 + epcLen] & 0xFF));
        return new UHFTAGInfo(epc.toString(), String.valueOf(rssi / 10.0));
    }
}
