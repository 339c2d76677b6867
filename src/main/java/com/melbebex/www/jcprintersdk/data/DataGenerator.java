package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.util.DataResloveUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Builds the protocol frames that are computed from values rather than fixed in Command.
 * <p>
 * Plain frames are 55 55 cmd len data chk AA AA (chk = XOR of cmd, len and data, see
 * IxlebexSppPacket). Firmware frames carry a 16-bit block index before the length:
 * 55 55 cmd idxH idxL len data check AA AA, where check is one XOR byte (BBC form) or a
 * big-endian CRC-32 over cmd..data (CRC form).
 */
public class DataGenerator {

    /** Error report of the printer, also its error code in the status reply. */
    public static final byte CMD_ERROR = (byte) 0xDB;
    /** Old info query: data n, answered with command 0x40 + n. */
    public static final byte CMD_GET_INFO = 0x40;
    /** Line check: query with status 2, answered with 0 (all rows in), 1 (wait) or 3 (resend). */
    public static final byte CMD_CHECK_LINE = (byte) 0xD3;
    /** Copies of the page (old protocol), answered with RECEIVED_PRINT_QUANTITY (0x16). */
    public static final byte CMD_PRINT_QUANTITY = 0x15;
    /** Firmware upgrade start for the print board; the main control board uses 0xF7. */
    public static final byte CMD_UPDATE_FIRMWARE = (byte) 0xF5;
    public static final byte CMD_UPDATE_FIRMWARE_MAIN = (byte) 0xF7;
    /** The firmware's check value, sent when the printer asks for it (REQUEST_CRC, 0x90). */
    public static final byte CMD_SEND_CHECK_VALUE = (byte) 0x91;
    /** A block of firmware, sent for each data request (0x9A) of the printer. */
    public static final byte CMD_FIRMWARE_DATA = (byte) 0x9B;
    /** Firmware bytes per block index. */
    public static final int FIRMWARE_BLOCK = 200;

    private static byte[] frame(byte cmd, byte... data) {
        return new IxlebexSppPacket(cmd, data).toBytes();
    }

    public static byte[] generateGetPrinterInfoType(int type) {
        return frame(CMD_GET_INFO, (byte) type);
    }

    public static byte[] generateAbnormalResponse(int errorCode) {
        return frame(CMD_ERROR, (byte) errorCode);
    }

    public static byte[] generateAbnormalResponse(byte errorCode) {
        return frame(CMD_ERROR, errorCode);
    }

    /**
     * Line check frame for the rows sent so far; status 0 OK, 1 wait, 2 query.
     */
    public static byte[] generateCheckData(int rows, int status) {
        return frame(CMD_CHECK_LINE, (byte) (rows >> 8), (byte) rows, (byte) status);
    }

    /**
     * The same check for the tasks that send blocks of 200 rows.
     */
    public static byte[] generateCheckData200(int rows, int status) {
        return generateCheckData(rows, status);
    }

    /**
     * The printer's request to send the block again.
     */
    public static byte[] generateCheckDataDataResend(int rows) {
        return generateCheckData(rows, 3);
    }

    public static byte[] generateSendPrintQuantity(int quantity) {
        return frame(CMD_PRINT_QUANTITY, (byte) (quantity >> 8), (byte) quantity);
    }

    /**
     * Upgrade start: the firmware version as major and hundredths ("3.05" gives 03 05).
     */
    public static byte[] generateUpdateFirmwareInstruction(boolean isMainControlBoard, String version) {
        int hundredths;
        try {
            hundredths = (int) Math.round(Double.parseDouble(version) * 100);
        } catch (NumberFormatException | NullPointerException e) {
            hundredths = 0;
        }
        return frame(isMainControlBoard ? CMD_UPDATE_FIRMWARE_MAIN : CMD_UPDATE_FIRMWARE,
                (byte) (hundredths / 100), (byte) (hundredths % 100));
    }

    /**
     * The printer's answer to the upgrade start: state 0 ready to receive, 1 cannot be upgraded.
     */
    public static byte[] generateUpdateFirmwareInstructionCheck(int state, boolean isMainControlBoard) {
        byte reply = (byte) ((isMainControlBoard ? CMD_UPDATE_FIRMWARE_MAIN : CMD_UPDATE_FIRMWARE) + 1);
        return frame(reply, (byte) (state == 0 ? 1 : 0));
    }

    /**
     * CRC-32 of the bytes, big-endian in four bytes.
     */
    public static byte[] generateCyclicRedundancyCheckInstruction(byte[] source) {
        CRC32 crc32 = new CRC32();
        crc32.update(source);
        return ByteBuffer.allocate(4).putInt((int) crc32.getValue()).array();
    }

    /**
     * Completes a firmware frame head (55 55 cmd idxH idxL len data) with its CRC and tail.
     */
    public static byte[] generateCyclicRedundancyCheck(byte[] head) {
        byte[] crc = generateCyclicRedundancyCheckInstruction(java.util.Arrays.copyOfRange(head, 2, head.length));
        return ByteBuffer.allocate(head.length + 6).put(head).put(crc)
                .put((byte) 0xAA).put((byte) 0xAA).array();
    }

    /**
     * The check-value frame: the value's text as data.
     */
    public static byte[] generateCyclicRedundancyCheckSendInstruction(String checkValue) {
        byte[] text = checkValue.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer head = ByteBuffer.allocate(6 + text.length);
        head.put((byte) 0x55).put((byte) 0x55).put(CMD_SEND_CHECK_VALUE).put((byte) 0).put((byte) 0)
                .put((byte) text.length).put(text);
        return generateCyclicRedundancyCheck(head.array());
    }

    /**
     * The firmware's check value as the update server publishes it next to the file: the
     * lower-case hex MD5 digest of the content, which the app also verifies after download.
     */
    public static String generateCyclicRedundancyCheckValue(byte[] content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * The firmware block the printer's data request (55 55 9A idxH idxL ...) asks for: bytes from
     * idx * 200, at most 200, or the rest when last is 1.
     */
    public static List<Byte> generateSendInstructionWithCrc(byte[] request, int last, byte[] firmware, int total) {
        byte[] head = blockHead(request, last, firmware, total);
        return toList(generateCyclicRedundancyCheck(head));
    }

    /**
     * As generateSendInstructionWithCrc, with a one-byte XOR check.
     */
    public static List<Byte> generateSendInstructionWithBbc(byte[] request, int last, byte[] firmware, int total) {
        byte[] head = blockHead(request, last, firmware, total);
        byte bbc = 0;
        for (int i = 2; i < head.length; i++) {
            bbc ^= head[i];
        }
        return toList(ByteBuffer.allocate(head.length + 3).put(head).put(bbc)
                .put((byte) 0xAA).put((byte) 0xAA).array());
    }

    private static byte[] blockHead(byte[] request, int last, byte[] firmware, int total) {
        int index = Math.max(0, DataResloveUtil.getByteIndexOf(request, new byte[]{0x55, 0x55, (byte) 0x9A}));
        int idxH = request[index + 3] & 0xFF;
        int idxL = request[index + 4] & 0xFF;
        int start = (idxH * 256 + idxL) * FIRMWARE_BLOCK;
        int end = Math.min(total, start + FIRMWARE_BLOCK);
        if (last == 1) {
            end = total;
        }
        int length = Math.max(0, end - start);
        ByteBuffer head = ByteBuffer.allocate(6 + length);
        head.put((byte) 0x55).put((byte) 0x55).put(CMD_FIRMWARE_DATA).put((byte) idxH).put((byte) idxL)
                .put((byte) length).put(firmware, start, length);
        return head.array();
    }

    private static List<Byte> toList(byte[] bytes) {
        List<Byte> list = new ArrayList<>(bytes.length);
        for (byte b : bytes) {
            list.add(b);
        }
        return list;
    }
}
