/*
 * Holds a printer's capability and setting values in public fields, filled one reply type at a
 * time. printConfig takes a ConfigBean, a numeric type code and that type's payload bytes, writes
 * the decoded value into the one field tied to that code, and logs it. A code with no branch, such
 * as 25 or any value above 36, changes nothing. Flag fields become strings of 8 or 32 '0'/'1'
 * characters in which index 0 is bit 0, built with getBinaryString and then reversed, while counts
 * and sizes are read high byte first. Calls may come in any order, and toString renders whatever
 * has arrived, but only once the type 21 value is set.
 */
package com.melbebex.www.jcprintersdk.bean;

import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.TreeMap;

/**
 * description: configBean
 * file: ConfigBean
 */

public class ConfigBean {

    /**
     * 打印机语言
     */
    public String language;
    /**
     * 打印模式
     */
    public String printerModel;
    /**
     * 超高频rfid
     */
    public String superRfid;
    /**
     * 打印头DPI
     */
    public int printerDpi;
    /**
     * 支持的rfid
     */
    public String rfidSupport;
    /**
     * 电量
     */
    public int[] electric;
    /**
     * 浓度
     */
    public int[] density;
    /**
     * 速度
     */
    public int[] speed;
    /**
     * 纸张类型
     */
    public String lableType;
    /**
     * 打印头宽度
     */
    public int printerWidth;
    /**
     * 最大打印高度
     */
    public int printerHeight;
    /**
     * 标签高度与缝隙
     */
    public int cutHeight;
    /**
     * 打印头位置
     */
    public int printerPosition;
    /**
     * 打印机音量
     */
    public String voiceSupport;
    /**
     * 打印主机
     */
    public String styleSupport;
    /**
     * 打印协议
     */
    public String supportProtocol;
    /**
     * 最大/最小关机时间
     */
    public int[] supportAutoClose;
    /**
     * 切刀功能
     */
    public String slicer;
    /**
     * 切刀深度
     */
    public int[] slicerHigh;
    /**
     * 打印控制
     */
    public String printerControl;
    /**
     * 暂停时间
     */
    public String supportGetPauseTime;
    /**
     * 测纸功能
     */
    public int testPageMaxTime;
    /**
     * 实时时间功能
     */
    public String currentTime;
    /**
     * 按键功能，按键码到功能位的映射
     */
    public TreeMap<Integer, String> keyBeans;
    /**
     * 打印颜色
     */
    public String supportColor;
    /**
     * 打印速度和质量模式
     */
    public String speedQuality;
    /**
     * 走管长度校准
     */
    public String pipeCalibration;
    /**
     * 是否支持部分重传
     */
    public String partSupport = "00000000";
    /**
     * 最大压缩行
     */
    public int maxCompress = 0;
    /**
     * 是否支持套管
     */
    public String supportTube = "00000000";

    /**
     * 16阶灰度最大缓存和
     */
    public int sixteenGrayPacket = 0;

    /**
     * 是否支持图片压缩
     */
    public String supportImageCompress = "00000000";
    /**
     * 图片压缩最大压缩字节数
     */
    public Long maxImageCompress = (long) 0;

    /**
     * 是否支持本地模版
     */
    public String localTemplate = "00000000";

    /**
     * 本地模板支持的最大时间个数
     */
    public int maxTimeCount = 0;

    /**
     * 返回字节的 8 位二进制字符串（保留前导 0）
     */
    public static String getBinaryString(byte b) {
        // Widens the signed byte to 0..255, so -3 becomes 253 and 5 stays 5.
        int t = b;
        if (t < 0) {
            t += 256;
        }
        // Adding 256 makes the binary text exactly nine digits with a leading 1, so leading zeros
        // survive: 5 gives 261, which is 100000101.
        String s = Integer.toBinaryString(t + 256);
        // Dropping that leading 1 leaves eight digits, most significant bit first: 5 yields
        // 00000101 and -3 yields 11111101.
        return s.substring(1);
    }

    /**
     * Each branch reads from index 0 of result, so the caller passes only the payload for that
     * type. It must hold one byte for flag types, two for pairs and 16-bit values, four for types
     * 9 and 35, and groups of five for type 24, or indexing throws ArrayIndexOutOfBoundsException.
     * A repeated call for the same type overwrites the earlier value, and no reference to the
     * array is kept.
     */
    public static void printConfig(ConfigBean mConfigBean, int type, byte[] result) {
        if (type == 1) {
            // Reversing the eight-digit text puts bit 0 at index 0, so a byte of 5 (00000101) is
            // stored as 10100000; every single-byte flag branch below uses this same pattern.
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.language = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "打印机语言   " + mConfigBean.language);
        } else if (type == 2) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.printerModel = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "打印模式   " + mConfigBean.printerModel);
        } else if (type == 3) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.superRfid = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "超高频rfid：" + mConfigBean.superRfid);
        } else if (type == 4) {
            // Two bytes form one 16-bit value, high byte first: if byte2int gives 1 and 44, the
            // DPI is 1*256+44 = 300. Types 10, 11, 30 and 32 use the same rule.
            mConfigBean.printerDpi = ByteUtil.byte2int(result[0]) * 256 + ByteUtil.byte2int(result[1]);
            PrintLog.info("ConfigBean", "printConfig", "打印头DPI：" + mConfigBean.printerDpi);
        } else if (type == 5) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.rfidSupport = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "支持的rfid：" + mConfigBean.rfidSupport);
        } else if (type == 6) {
            // Index 0 holds the first payload byte and index 1 the second, which the log labels as
            // maximum and minimum; types 7, 8 and 17 store their pairs the same way.
            mConfigBean.electric = new int[]{ByteUtil.byte2int(result[0]), ByteUtil.byte2int(result[1])};
            PrintLog.info("ConfigBean", "printConfig", "最大电量：" + mConfigBean.electric[0] + "最小电量：" + mConfigBean.electric[1]);
        } else if (type == 7) {
            mConfigBean.density = new int[]{ByteUtil.byte2int(result[0]), ByteUtil.byte2int(result[1])};
            PrintLog.info("ConfigBean", "printConfig", "最大浓度：" + mConfigBean.density[0] + "最小浓度：" + mConfigBean.density[1]);
        } else if (type == 8) {
            mConfigBean.speed = new int[]{ByteUtil.byte2int(result[0]), ByteUtil.byte2int(result[1])};
            PrintLog.info("ConfigBean", "printConfig", "最大速度：" + mConfigBean.speed[0] + "最小速度：" + mConfigBean.speed[1]);
        } else if (type == 9) {
            // Four bytes are joined first to last and then reversed, so index 0 is bit 0 of
            // result[3] and index 31 is bit 7 of result[0]. This is the opposite byte order from
            // the key flags in type 24.
            String s1 = getBinaryString(result[0]) + getBinaryString(result[1])
                    + getBinaryString(result[2]) + getBinaryString(result[3]);
            StringBuffer sb = (new StringBuffer(s1)).reverse();
            mConfigBean.lableType = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "支持的纸张类型：" + mConfigBean.lableType);
        } else if (type == 10) {
            mConfigBean.printerWidth = ByteUtil.byte2int(result[0]) * 256 + ByteUtil.byte2int(result[1]);
            PrintLog.info("ConfigBean", "printConfig", "打印头宽度：" + mConfigBean.printerWidth);
        } else if (type == 11) {
            mConfigBean.printerHeight = ByteUtil.byte2int(result[0]) * 256 + ByteUtil.byte2int(result[1]);
            PrintLog.info("ConfigBean", "printConfig", "最大打印高度：" + mConfigBean.printerHeight);
        } else if (type == 12) {
            // Only the first payload byte is read here, as for types 13, 22 and 36, so any further
            // bytes are ignored.
            mConfigBean.cutHeight = ByteUtil.byte2int(result[0]);
            PrintLog.info("ConfigBean", "printConfig", "标签高度与缝隙：" + mConfigBean.cutHeight);
        } else if (type == 13) {
            mConfigBean.printerPosition = ByteUtil.byte2int(result[0]);
            PrintLog.info("ConfigBean", "printConfig", "打印头位置：" + mConfigBean.printerPosition);
        } else if (type == 14) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.voiceSupport = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "打印机音量：" + mConfigBean.voiceSupport);
        } else if (type == 15) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.styleSupport = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "打印主机：" + mConfigBean.styleSupport);
        } else if (type == 16) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.supportProtocol = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "打印协议：" + mConfigBean.supportProtocol);
        } else if (type == 17) {
            mConfigBean.supportAutoClose = new int[]{ByteUtil.byte2int(result[0]), ByteUtil.byte2int(result[1])};
            PrintLog.info("ConfigBean", "printConfig", "最大关机时间：" + mConfigBean.supportAutoClose[0] + "最小关机时间：" + mConfigBean.supportAutoClose[1]);
        } else if (type == 18) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.slicer = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "切刀功能：" + mConfigBean.slicer);
        } else if (type == 19) {
            mConfigBean.slicerHigh = new int[]{result[0], result[1]};
            PrintLog.info("ConfigBean", "printConfig", "最大切刀深度：" + mConfigBean.slicerHigh[0] + "最小切刀深度：" + mConfigBean.slicerHigh[1]);
        } else if (type == 20) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.printerControl = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "打印控制：" + mConfigBean.printerControl);
        } else if (type == 21) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.supportGetPauseTime = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "暂停时间：" + mConfigBean.supportGetPauseTime);
        } else if (type == 22) {
            mConfigBean.testPageMaxTime = ByteUtil.byte2int(result[0]);
            PrintLog.info("ConfigBean", "printConfig", "测纸功能：" + mConfigBean.testPageMaxTime);
        } else if (type == 23) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.currentTime = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "实时时间功能：" + mConfigBean.currentTime);
        } else if (type == 24) {
            // A fresh map replaces any earlier one, so keys from a previous type 24 reply are
            // dropped rather than merged; str only collects text for the log line.
            mConfigBean.keyBeans = new TreeMap<>();
            String str = "";
            // The loop runs result.length / 5 times, so fewer than 5 bytes leaves the map empty.
            // Pass i reads its key at i*5 and four flag bytes at i*5+1..i*5+4.
            for (int i = 0; i < result.length / 5; i++) {
                byte key = result[i * 5];
                str = str + key + ",";
                int index = i * 5 + 1;
                // The bytes are joined in reverse order and the string is then reversed, so index
                // 0 is bit 0 of result[i*5+1] and index 31 is bit 7 of result[i*5+4].
                String value = getBinaryString(result[index + 3]) + getBinaryString(result[index + 2])
                        + getBinaryString(result[index + 1]) + getBinaryString(result[index]);
                StringBuffer sb = (new StringBuffer(value)).reverse();
                value = sb.toString();
                str = str + value + "&";
                // The key is the signed byte widened to int, so a key byte above 127 is stored as
                // a negative number, and the TreeMap orders entries by that value. A key that
                // repeats within one payload keeps only its last flags.
                mConfigBean.keyBeans.put((int) key, value);
            }
            PrintLog.info("ConfigBean", "printConfig", "按键功能：" + str);
        } else if (type == 26) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.supportColor = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "打印颜色：" + mConfigBean.supportColor);
        } else if (type == 27) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.speedQuality = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "速度/质量模式：" + mConfigBean.speedQuality);
        } else if (type == 28) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.pipeCalibration = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "走管长度校准：" + mConfigBean.pipeCalibration);
        } else if (type == 29) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.partSupport = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "是否支持部分重传：" + mConfigBean.partSupport);
        } else if (type == 30) {
            mConfigBean.maxCompress = ByteUtil.byte2int(result[0]) * 256 + ByteUtil.byte2int(result[1]);
            PrintLog.info("ConfigBean", "printConfig", "最大压缩行：" + mConfigBean.maxCompress);
        } else if (type == 31) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.supportTube = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "是否支持套管：" + mConfigBean.supportTube);
        } else if (type == 32) {
            mConfigBean.sixteenGrayPacket = ByteUtil.byte2int(result[0]) * 256 + ByteUtil.byte2int(result[1]);
            PrintLog.info("ConfigBean", "printConfig", "16阶灰阶最大缓存和：" + mConfigBean.sixteenGrayPacket);
        } else if (type == 33) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.localTemplate = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "本地模版：" + mConfigBean.localTemplate);
        } else if (type == 34) {
            String s = getBinaryString(result[0]);
            StringBuffer sb = (new StringBuffer(s)).reverse();
            mConfigBean.supportImageCompress = sb.toString();
            PrintLog.info("ConfigBean", "printConfig", "是否支持图片压缩：" + mConfigBean.supportImageCompress);
        } else if (type == 35) {
            // Four bytes form one value, high byte first: byte2int results 0, 1, 0, 0 give 65536,
            // stored as a Long.
            mConfigBean.maxImageCompress = (long) ((ByteUtil.byte2int(result[0]) << 24) +
                    (ByteUtil.byte2int(result[1]) << 16) +
                    (ByteUtil.byte2int(result[2]) << 8) +
                    ByteUtil.byte2int(result[3]));
            PrintLog.info("ConfigBean", "printConfig", "图片压缩最大压缩字节数：" + mConfigBean.maxImageCompress);
        } else if (type == 36) {
            mConfigBean.maxTimeCount = ByteUtil.byte2int(result[0]);
            PrintLog.info("ConfigBean", "printConfig", "本地模板支持的最大时间个数：" + mConfigBean.maxTimeCount);
        }
    }

    @Override
    public String toString() {
        // A null or empty pause-time field makes the whole bean print as the failure text,
        // whatever other fields hold. getBinaryString always yields eight characters, so nothing
        // is shown until a type 21 reply has been decoded.
        if (TextUtils.isEmpty(this.supportGetPauseTime)) {
            return "获取失败";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("打印机语言   ").append(this.language).append("\n");
        sb.append("打印模式   ").append(this.printerModel).append("\n");
        sb.append("超高频rfid：").append(this.superRfid).append("\n");
        sb.append("打印头DPI：").append(this.printerDpi).append("\n");
        sb.append("支持的rfid：").append(this.rfidSupport).append("\n");
        // The pair fields are null until their type arrives and are indexed here, so they are
        // guarded and their lines left out when unset. String fields are appended as they are and
        // print as null when unset.
        if (this.electric != null) {
            sb.append("最大电量：").append(this.electric[0]).append("最小电量：").append(this.electric[1]).append("\n");
        }
        if (this.density != null) {
            sb.append("最大浓度：").append(this.density[0]).append("最小浓度：").append(this.density[1]).append("\n");
        }
        if (this.speed != null) {
            sb.append("最大速度：").append(this.speed[0]).append("最小速度：").append(this.speed[1]).append("\n");
        }
        sb.append("纸张类型：").append(this.lableType).append("\n");
        sb.append("打印头宽度：").append(this.printerWidth).append("\n");
        sb.append("最大打印高度：").append(this.printerHeight).append("\n");
        sb.append("标签高度与缝隙：").append(this.cutHeight).append("\n");
        sb.append("打印头位置：").append(this.printerPosition).append("\n");
        sb.append("打印机音量：").append(this.voiceSupport).append("\n");
        sb.append("打印主机：").append(this.styleSupport).append("\n");
        sb.append("打印协议：").append(this.supportProtocol).append("\n");
        if (this.supportAutoClose != null) {
            sb.append("最大关机时间：").append(this.supportAutoClose[0]).append("最小关机时间：").append(this.supportAutoClose[1]).append("\n");
        }
        sb.append("切刀功能：").append(this.slicer).append("\n");
        if (this.slicerHigh != null) {
            sb.append("最大切刀深度：").append(this.slicerHigh[0]).append("最小切刀深度：").append(this.slicerHigh[1]).append("\n");
        }
        sb.append("打印控制：").append(this.printerControl).append("\n");
        sb.append("暂停时间：").append(this.supportGetPauseTime).append("\n");
        sb.append("测纸功能：").append(this.testPageMaxTime).append("\n");
        sb.append("实时时间功能：").append(this.currentTime).append("\n");
        // The TreeMap prints as {key=flags, ...} in ascending key order, or as null before any
        // type 24 reply.
        sb.append("按键功能：").append(this.keyBeans).append("\n");
        sb.append("打印颜色：").append(this.supportColor).append("\n");
        sb.append("速度/质量模式：").append(this.speedQuality).append("\n");
        sb.append("走管长度校准：").append(this.pipeCalibration).append("\n");
        // Fields with the 00000000 default print that value until their type arrives, so an
        // unreported feature reads as all flags off.
        sb.append("是否支持部分重传：").append(this.partSupport).append("\n");
        sb.append("最大压缩行：").append(this.maxCompress).append("\n");
        sb.append("是否支持套管：").append(this.supportTube).append("\n");
        sb.append("16阶最大缓存行：").append(this.sixteenGrayPacket).append("\n");
        sb.append("是否支持图片压缩：").append(this.supportImageCompress).append("\n");
        sb.append("图片压缩最大压缩字节数：").append(this.maxImageCompress).append("\n");
        sb.append("是否支持本地模版：").append(this.localTemplate).append("\n");
        sb.append("本地模板支持的最大时间个数：").append(this.maxTimeCount).append("\n");
        return sb.toString();
    }


}
