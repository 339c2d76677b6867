package util;

import java.nio.charset.StandardCharsets;

/**
 * Byte conversions for module replies: ints are 4 bytes big-endian, chars carry one byte each.
 */
public final class ByteCodec {
    /** Verbose logging of the fingerprint drivers. */
    public static boolean DEBUG = false;

    private ByteCodec() {
    }

    /** Big-endian value of the first four bytes (fewer when the array is shorter). */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < Math.min(4, bytes.length); i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /** True when every character is printable ASCII. */
    public static boolean isValidString(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c > 0x7E) {
                return false;
            }
        }
        return true;
    }

    public static char[] stringToChars(String text) {
        return text.toCharArray();
    }

    public static char[] bytesToChars(byte[] bytes, int len) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return chars;
    }

    public static byte[] charsToBytes(char[] chars, int len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    public static String toHexString(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder(len * 3);
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X ", bytes[i] & 0xFF));
        }
        return sb.toString().trim();
    }
}
