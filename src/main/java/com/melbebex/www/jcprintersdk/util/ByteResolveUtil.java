/*
 * Reads fields from printer reply frames at a caller-given offset: colour support, packet size and
 * interval, cache sizes, protocol level, a tag-length-value config block and a list of 48-byte log
 * frames. Multi-byte numbers are read big-endian through ByteUtil.byte2int, so every byte counts
 * as unsigned. Several readers first check the content-length byte at offset 3 before going
 * further. Every method catches exceptions and returns a fallback (0, 1, 200, {0, 0}, null) or the
 * frames parsed so far, so short or malformed input never throws to the caller. The methods share
 * no state and can be called in any order.
 */
package com.melbebex.www.jcprintersdk.util;

import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.ConfigBean;
import com.melbebex.www.jcprintersdk.bean.PrinterLogResultV2;
import com.melbebex.www.jcprintersdk.canstant.Command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Description：数据解析工具
 */
public class ByteResolveUtil {

    /**
     * 解析支持颜色
     */
    public static int resloveSupportColor(byte[] bytes, int position) {
        try {
            byte contentLength = bytes[position + 3];
            // The length byte is a signed Java byte, so only values 0x0D..0x7F pass this check and
            // let byte 14 be read.
            if (contentLength >= 0x0D) {
                byte contentData = bytes[position + 14];
                return ByteUtil.byte2int(contentData);
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 解析最大数据包大小
     */
    public static int reslovePacketSize(byte[] bytes, int position) {
        try {
            // Offsets 8 and 9 form a big-endian 16-bit value, e.g. 0x01, 0x2C gives 256 + 44 =
            // 300. If the array is too short, the catch returns 200 instead.
            int contentData = (ByteUtil.byte2int(bytes[position + 8]) << 8) + ByteUtil.byte2int(bytes[position + 9]);
            return contentData;
        } catch (Exception e) {
            return 200;
        }
    }

    /**
     * 解析支持单色最大缓存
     */
    public static int resloveSingleColorMaxCacheSize(byte[] bytes, int position) {
        try {
            // Big-endian 16-bit value from offsets 6 and 7. A short array gives 0.
            int contentData = (ByteUtil.byte2int(bytes[position + 6]) << 8) + ByteUtil.byte2int(bytes[position + 7]);
            return contentData;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 解析支持双色最大缓存
     */
    public static int resloveDoubleColorMaxCacheSize(byte[] bytes, int position) {
        try {
            // Big-endian 16-bit value from offsets 17 and 18. A short array gives 0.
            int contentData = (ByteUtil.byte2int(bytes[position + 17]) << 8) + ByteUtil.byte2int(bytes[position + 18]);
            return contentData;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 解析分包间隔
     */
    public static int reslovePacketInterval(byte[] bytes, int position) {
        try {
            byte contentLength = bytes[position + 3];
            // The interval byte at offset 12 is read only when the declared content length is at
            // least 0x0A. Otherwise, and on any exception, the result is 1.
            if (contentLength >= 0x0A) {
                byte contentData = bytes[position + 12];
                return ByteUtil.byte2int(contentData);
            }
            return 1;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * 解析单次发送数据包长度
     */
    public static int resloveSendPacketLength(byte[] bytes, int position) {
        try {
            byte contentLength = bytes[position + 3];
            // Offsets 10 (high) and 11 (low) give the length, e.g. 0x00, 0xC8 gives 200. A short
            // declared length or any exception falls back to 200.
            if (contentLength >= 0x0A) {
                byte byteHigh = bytes[position + 10];
                byte byteLow = bytes[position + 11];
                int contentData = (ByteUtil.byte2int(byteHigh) << 8) + ByteUtil.byte2int(byteLow);
                return contentData;
            }
            return 200;
        } catch (Exception e) {
            return 200;
        }
    }

    /**
     * 解析设备支持颜色并作进一步处理
     */
    public static int[] resloveConfigColor(ConfigBean configBean, int[] supportColor) {
        try {
            // Overwrites the caller's array in place, one digit per character, e.g. "110" with a
            // 3-slot array gives {1, 1, 0}. Strings of 2 or fewer characters leave the array
            // untouched. If the string is shorter than the array, charAt throws, the catch
            // swallows it, and the slots already written stay changed.
            if (!TextUtils.isEmpty(configBean.supportColor) && configBean.supportColor.length() > 2) {
                for (int i = 0; i < supportColor.length; i++) {
                    supportColor[i] = Character.getNumericValue(configBean.supportColor.charAt(i));
                }
            }
        } catch (Exception e) {
        }
        return supportColor;
    }

    /**
     * 解析所有设备配置数据
     */
    public static ConfigBean reslovePrinterConfig(byte[] bytes) {
        try {
            // Returns null when the config header is absent, and also when any exception is thrown
            // below.
            int startIndex = DataResloveUtil.getByteIndexOf(bytes, Command.PRINTER_CONFIG_HEAD);
            if (startIndex == -1){
                return null;
            }
            // The byte 3 past the header start is the unsigned length of the entry area that
            // follows the 4-byte header.
            int contentLength = ByteUtil.byte2int(bytes[startIndex + 3]);
            LinkedHashMap<Integer, byte[]> configs = new LinkedHashMap<>();
            ConfigBean configBean = new ConfigBean();
            int position = startIndex + 4;
            // Stops after 41 entries at most. The counter starts at 40, and the method returns
            // once the counter drops below zero.
            int i = 40;
            while (position < startIndex + 4 + contentLength) {
                // Each entry is an id byte, a length byte, then that many value bytes. For
                // example, 0x05, 0x02, 0xAA, 0xBB gives id 5 with value {0xAA, 0xBB}, and position
                // moves on by 4.
                int optionId = ByteUtil.byte2int(bytes[position]);
                int length = ByteUtil.byte2int(bytes[position + 1]);
                byte[] value = Arrays.copyOfRange(bytes, position + 2, position + 2 + length);

                configs.put(optionId, value);

                // ConfigBean.printConfig receives each id and value so it can fill the bean.
                // Arrays.copyOfRange pads with zeros if the value runs past the array end.
                ConfigBean.printConfig(configBean, ByteUtil.byte2int(bytes[position]), value);
                position += (2 + length);
                i--;
                if (i < 0) {
                    return configBean;
                }
            }
            return configBean;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解析通讯方式、分包数量和间隔
     */
    public static int[] resloveWifiPacketSizeAndInterval(byte[] bytes, int position) {
        int[] result = new int[2];
        try {
            // The byte at offset 20 and the byte after the span it covers are both skip counts.
            // Together they locate startIndex, where the size and interval fields sit.
            int eft = ByteUtil.byte2int(bytes[position + 20]);
            // 跳过 eft 数据及其后的变长段
            int startIndex = position + 19 + eft + 1 + ByteUtil.byte2int(bytes[position + 20 + eft + 1]);
            // payload length
            int byteHigh = ByteUtil.byte2int(bytes[startIndex + 2]);
            int byteLow = ByteUtil.byte2int(bytes[startIndex + 3]);
            // result[0] is the big-endian 16-bit size at startIndex+2 and +3. result[1] is the
            // single byte at startIndex+4. Any exception gives {0, 0}.
            result[0] = (byteHigh << 8) + byteLow;
            result[1] = ByteUtil.byte2int(bytes[startIndex + 4]);
            return result;
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }

    /**
     * 解析协议版本
     */
    public static int resloveProtocolVersion(byte[] bytes, int position) {
        try {
            byte contentLength = bytes[position + 3];
            if (contentLength >= 0x0D) {
                // The version is major*100 + minor from offsets 15 and 16. For example, 3 and 1
                // gives 301, which maps to 4. Values 204..299 map to 3, 300..301 to 4, 302 to 5,
                // and 303 and above to 6. Anything below 204, a short length byte, or an exception
                // yields 0.
                int contentData = ByteUtil.byte2int(bytes[position + 15]) * 100 + ByteUtil.byte2int(bytes[position + 16]);
                if (contentData >= 204 && contentData < 300) {
                    return 3;
                } else if (contentData >= 300 && contentData < 302) {
                    return 4;
                } else if (contentData == 302) {
                    return 5;
                } else if (contentData >= 303) {
                    return 6;
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /***
     *  解析打印日志帧
     */
    public static List<PrinterLogResultV2.EsmFrame> resloveFrameLog(byte[] bytes, int position) {
        List<PrinterLogResultV2.EsmFrame> frameList = new ArrayList<>();
        try {
            // The frame count is the signed byte at offset 6, so a count of 0x80 or more is
            // negative and no frames are parsed.
            byte contentLength = bytes[position + 6];
            int contentID= ByteUtil.byte2int(bytes[position + 3]);
            // Frame records begin 7 bytes past the given offset.
            position += 7;
            for (int i = 0;i < contentLength; i++) {
                PrinterLogResultV2.EsmFrame frame = new PrinterLogResultV2.EsmFrame();
                frame.rspCode = 0;
                // Each frame is a 2-byte big-endian magic, a flags byte, a sequence byte, then
                // three 4-byte big-endian unsigned fields (fault id, timestamp, reserved). The hex
                // fields are stored as upper-case strings without leading zeros.
                int magic = ByteUtil.byte2int(bytes[position]) *256 + ByteUtil.byte2int(bytes[position+1]);
                frame.magic = Long.toHexString(magic).toUpperCase();
                int flags = ByteUtil.byte2int(bytes[position+2]);
                frame.flags = Long.toHexString(flags).toUpperCase();
                frame.seq = ByteUtil.byte2int(bytes[position+3]);
                long faultID = ByteUtil.byteArray2LongUnsign(Arrays.copyOfRange(bytes, position + 4, position + 4 + 4));
                frame.faultId = Long.toHexString(faultID).toUpperCase();
                long timestamp  = ByteUtil.byteArray2LongUnsign(Arrays.copyOfRange(bytes, position + 4 + 4, position + 4 + 4 + 4));
                frame.timestamp = timestamp;
                long reserved = ByteUtil.byteArray2LongUnsign(Arrays.copyOfRange(bytes, position + 4 + 4 + 4, position + 4 + 4 + 4 + 4));
                frame.reserved = Long.toHexString(reserved).toUpperCase();
                // 每帧共 48 字节，payload 占其后部
                frame.payload = new String(Arrays.copyOfRange(bytes, position + 4 + 4 + 4 + 4, position + 48));
                position += 48;
                frameList.add(frame);
            }
        } catch (Exception e) {
        }
        // An exception partway through stops parsing, and the list holds only the frames completed
        // before it.
        return frameList;
    }


}
