/*
 * Splits a byte buffer into frames of the form 0x55 0x55, command, length, payload, check, 0xaa
 * 0xaa, and keeps the command and payload of each frame whose XOR check matches.
 */
package com.melbebex.www.jcprintersdk.printer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多线程可用
 * 包帧数据拆解
 */
public class IxlebexFrame {
    public byte commandWord;
    public byte[] content;

    public IxlebexFrame(byte typea, byte[] data) {
        commandWord = typea;
        content = data;
    }


    public static IxlebexFrame[] fetchFrames(byte[] buffer) {
        if (buffer == null) {
            return new IxlebexFrame[0];
        }
        List<IxlebexFrame> frames = new ArrayList<>();
        byte checksum;
        try {
            // The smallest frame, with one payload byte, is 8 bytes; after a match, scanning goes
            // on at the next byte, not past the frame.
            for (int i = 0; i <= buffer.length - 8; i++) {
                if (buffer[i] != 0x55 || buffer[i + 1] != 0x55) {
                    continue;
                }
                // find header
                byte length = buffer[i + 3];
                // The length byte is signed, so only lengths 1 to 127 are accepted.
                if (length <= 0) {
                    continue;
                }
                if (i + 6 + length >= buffer.length) {
                    continue;
                }
                if (buffer[i + 5 + length] != (byte) 0xaa || buffer[i + 6 + length] != (byte) 0xaa) {
                    continue; // 0xaa + 0xaa find end of packet
                }
                // The check is the XOR of the command, the length and each payload byte.
                byte type = buffer[i + 2];
                // type
                checksum = (byte) (type ^ length);
                //length
                for (int k = 0; k < length; k++) {
                    //data
                    checksum ^= buffer[i + 4 + k];
                }
                //check sum
                if (checksum == buffer[i + 4 + length]) {
                    frames.add(new IxlebexFrame(type, Arrays.copyOfRange(buffer, i + 4, i + 4 + length)));
                }
            }
            return frames.toArray(new IxlebexFrame[0]);
        } catch (Exception e) {
            // Any exception drops the frames already found and yields an empty array.
            return new IxlebexFrame[0];
        }
    }
}
