/*
 * Converts between bytes and numbers or text, and prepares pixels for printing. The integer
 * helpers differ in byte order: int2ByteArray and both byteArray2* readers are big-endian, while
 * byteToShort and getBytes(short) are little-endian. Other helpers cover hex and binary text, RFID
 * hex strings with a length rule, MD5 digests, turning a digit string into 8-bit values,
 * grey-threshold binarisation of a bitmap, and packing 8 pixels into one byte. Everything is
 * static. The only outside state read is PrintLog's debug flag in toHexLog.
 */
package com.melbebex.www.jcprintersdk.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description：字节操作工具
 */
public class ByteUtil {
    /**
     * 拆分长度
     */
    private static final int SPLIT_LENGTH = 8;

    /**
     * 将一个byte转换成对应的int值，避免byte转换成int时java默认以有符号的形式转换出现的错误结果
     *
     * @param by 无符号的单字节
     * @return 该byte对应的int值
     */
    public static int byte2int(byte by) {
        // Masking with 0xFF keeps the low 8 bits unsigned, so byte -1 becomes 255 instead of -1.
        return by & 0xFF;
    }

    /**
     * byte数组转化为二进制String
     */
    public static String conver2HexStr(byte[] bytes) {
        StringBuffer bin = new StringBuffer();
        int bit;
        for (int i = 0; i < bytes.length; i++) {
            bit = bytes[i] & 0x0ff;
            // Each byte becomes exactly 8 binary characters, zero-padded on the left, e.g. 5 gives
            // "00000101".
            bin.append(String.format("%8s", Integer.toBinaryString(bit)).replace(' ', '0'));
        }
        return bin.toString();
    }

    /**
     * 将byte转换为16进制的字符串
     *
     * @param buf 字节数组
     * @return 返回一个字符串
     */
    public static String toHex(byte... buf) {
        StringBuilder sb = new StringBuilder();
        if (buf == null) {
            sb.append("");
        } else {
            for (byte aBuf : buf) {
                // OR-ing with 0xFFFFFF00 forces an 8-digit hex string, so substring(6) always
                // leaves two digits, e.g. 0x0A becomes "ffffff0a" and then "0a". A null array
                // gives "".
                String hex = Integer.toHexString(aBuf & 0xFF | 0xFFFFFF00).substring(6);
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * 将byte转换为16进制的字符串
     *
     * @param buf 字节数组
     * @return 返回一个字符串
     */
    public static String toHexLog(byte[] buf) {
        // When debug logging is off, the method returns "" without formatting anything. Otherwise
        // the output looks like "0x01, 0xff".
        if (!PrintLog.isEnableDebug()) {
            return "";
        }
        StringBuilder result = new StringBuilder();

        if (buf == null || buf.length == 0) {
            result.append("");
        } else {
            result.append("0x" + Integer.toHexString(buf[0] & 0xFF | 0xFFFFFF00).substring(6));
            for (int i = 1; i < buf.length; i++) {
                result.append(", ");
                String hex = Integer.toHexString(buf[i] & 0xFF | 0xFFFFFF00).substring(6);
                result.append("0x" + hex);
            }
        }
        return result.toString();
    }

    /**
     * int到byte[]（高位在前）
     */
    public static byte[] int2ByteArray(int i) {
        byte[] result = new byte[4];
        // Most significant byte first, e.g. 258 gives {0, 0, 1, 2}.
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }

    /**
     * byte数组到int
     */
    public static long byteArray2Int(byte[] b) {
        // 只取末尾最多 4 个字节
        if (b == null) {
            return 0;
        }
        long l = 0;
        for (int i = 0; i < Math.min(4, b.length); ++i) {
            // Reads at most the last 4 bytes big-endian, e.g. {0x01, 0x02} gives 258. A null array
            // gives 0.
            l += (long) ((b[b.length - 1 - i] & 0xff) << (8 * i));
        }
        return l;
    }

    public static long byteArray2LongUnsign( byte[] b) {
        // 只取末尾最多 4 个字节
        if (b == null) {
            return 0;
        }
        long l = 0;
        for (int i = 0; i < Math.min(4, b.length); ++i) {
            // The mask is a long (0xffL), so a top byte of 0x80 or more stays positive, e.g.
            // {0xFF, 0, 0, 0} gives 4278190080.
            l |= (b[b.length - 1 - i] & 0xffL) << (8 * i);
        }
        return l;
    }

    /**
     * byte数组前两位转换short
     */
    public static short byteToShort(byte[] b) {
        // Little-endian: b[0] is the low byte, e.g. {0x34, 0x12} gives 0x1234. The array needs at
        // least 2 bytes.
        return (short) ((b[0] & 0xff) | ((b[1] & 0xff) << 8));
    }

    /**
     * short to byte数组
     */
    public static byte[] getBytes(short s) {
        byte[] ret = new byte[2];
        // Low byte first, the inverse of byteToShort.
        ret[0] = (byte) (s & 0xff);
        ret[1] = (byte) ((s & 0xff00) >> 8);
        return ret;
    }

    /**
     * RFID 将byte转换为16进制的字符串
     *
     * @param buf 字节数组
     * @return 返回一个字符串
     */
    public static String convertRFIDBytesToString(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (byte aBuf : buf) {
            // Each byte becomes two lower-case hex digits, with no separator.
            String hex = String.format(Locale.getDefault(), "%02x", byte2int(aBuf));
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * RFID 将16进制字符串转换为字节
     *
     * @param buf String
     * @return byte[]
     */
    public static byte[] convertRFIDStringToBytes(String buf) throws JCPrinter.PrinterException {
        // The length must be a multiple of 4 and below 256, so at most 252 hex characters (126
        // bytes) are accepted. Any other length, or a non-hex pair during parsing, raises
        // PrinterException 9728.
        if (buf.length() % 4 != 0 || buf.length() >= 256) {
            throw new JCPrinter.PrinterException(9728);
        }
        byte[] bytes = new byte[buf.length() / 2];
        try {
            for (int i = 0; i < buf.length(); ) {
                String a = buf.substring(i, i + 2);
                bytes[i / 2] = Integer.valueOf(a, 16).byteValue();
                i += 2;
            }
            return bytes;
        } catch (Exception e) {
            throw new JCPrinter.PrinterException(9728);
        }
    }

    /**
     * 获取一个md5值
     */
    public static byte[] getMd5(byte[] plainText) throws Exception {
        // Returns the 16-byte MD5 digest of the whole array.
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.update(plainText, 0, plainText.length);
        return m.digest();
    }

    /**
     * 分割
     */
    private static List<String> getStrList(String inputString, int length) {
        List<String> list = new ArrayList<>();
        for (int index = 0; index < length; index++) {
            // Chunk index i covers characters i*8 up to (i+1)*8. A shorter final chunk is
            // left-padded by substringByGBK.
            String childStr = substringByGBK(inputString, index * 8, (index + 1) * 8);
            list.add(childStr);
        }
        return list;
    }

    /**
     * 按8位分割，对应一个字符
     */
    public static List<Integer> getString(byte[] bytes) {
        StringBuilder bin = new StringBuilder();
        for (byte b : bytes) {
            // Appends each byte's signed decimal value, so bytes holding 0 or 1 form a bit string.
            // For example, {1,0,0,0,0,0,1,1} gives "10000011", which parses as binary to 131.
            bin.append(b);
        }
        List<String> stringList = getString(bin.toString());
        List<Integer> intList = new ArrayList<>();
        for (int i = 0, len = stringList.size(); i < len; i++) {
            intList.add(Integer.parseInt(stringList.get(i), 2));
        }
        return intList;
    }

    /**
     * 　　* 把字符串按照8个分割
     */
    private static List<String> getString(String inputString) {
        int div = inputString.length() / 8;
        // Ceiling division, e.g. 10 characters make 2 chunks, so a start index never passes the
        // string length.
        int length = inputString.length() % 8 != 0 ? div + 1 : div;
        List<String> stringList = getStrList(inputString, length);
        return stringList;
    }

    /**
     * 　　* 按照8个分割字符串中的某几个
     */
    private static String substringByGBK(String inputString, int startIndex, int endIndex) {
        int length = inputString.length();
        if (startIndex > length) {
            return null;
        }
        String result;
        if (endIndex <= length) {
            result = inputString.substring(startIndex, endIndex);
        } else {
            // A final chunk shorter than 8 is left-padded with zeros, e.g. "11" becomes
            // "00000011".
            StringBuilder builder = new StringBuilder(inputString.substring(startIndex, length));
            for (int i = 0; i < 8 - inputString.substring(startIndex, length).length(); i++) {
                builder.insert(0, "0");
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * int 转换为十六进制字节数组
     *
     * @return byte[]
     */
    public static byte[] getHexByOctal(int val) {
        String valStr = Integer.toHexString(val);
        // An odd-length hex string gets a leading zero so it splits into whole bytes. For example,
        // 0x1234 gives {0x12, 0x34}, 5 gives {0x05}, and negative values give 4 bytes.
        if (valStr.length() % 2 != 0) {
            valStr = "0" + valStr;
        }
        byte[] buffer = new byte[valStr.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) Integer.parseInt(valStr.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }


    /**
     * 位图二值化（保留原透明度）
     */
    public static Bitmap getBinaryzationBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Works on a mutable ARGB_8888 copy, so the input bitmap is left unchanged.
        Bitmap mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i < w; i++)
            for (int j = 0; j < h; j++) {
                int grey = mBitmap.getPixel(i, j);
                int alpha = grey & 0xFF000000;
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                // Weighted grey level. At or below 0x5F the pixel becomes black, above it white,
                // and the original alpha is kept. Pure red gives 255*0.3 = 76, which becomes
                // black.
                grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                if (grey <= 0x5f)
                    grey = 0x00;
                else
                    grey = 0xff;
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                mBitmap.setPixel(i, j, grey);
            }
        return mBitmap;
    }

    /**
     * 返回RGB中的黑白值
     */
    public static byte pixelsToByte(int[] pixels) {
        // Exactly 8 pixels are required. The first pixel lands in the top bit, and only
        // Color.WHITE sets a 1 bit. For example, white followed by 7 others gives 0x80.
        if (pixels.length != 8) {
            throw new IllegalArgumentException("number of pixels must be 8");
        }
        byte data = 0;
        for (int pixel : pixels) {
            data <<= 1;
            if (pixel == Color.WHITE) {
                data |= 1;
            }
        }
        return data;
    }


}
