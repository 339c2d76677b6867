/*
 * Decodes a printer hardware-information reply into colour mode, protocol, cache sizes and
 * packet-sending limits. resloveHardWareInfo finds a fixed three-byte marker in the reply and
 * reads each field through ByteResolveUtil at offsets from that marker. It fills the WiFi packet
 * fields only when the connection attributes are WiFi ones.
 */
package com.melbebex.www.jcprintersdk.bean;

import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;
import com.melbebex.www.jcprintersdk.factory.connecttype.WiFiDeviceAttributes;
import com.melbebex.www.jcprintersdk.util.ByteResolveUtil;
import com.melbebex.www.jcprintersdk.util.DataResloveUtil;

/**
 * description: 打印机硬件信息
 * file: HardWareInfoBean
 */

public class HardWareInfoBean {

    /**
     * 颜色 1 双色 0 单色
     */
    public int color;

    /**
     * 通讯协议
     */
    public int protocol;

    /**
     * 单色端最大缓存和
     */
    public int singleColorMaxCacheSize;
    /**
     * 打印包大小
     */
    public int singlePacketSize;

    /**
     * 最大发送缓冲包数
     */
    public int maxSendSize;
    /**
     * 数据包发送间隔
     */
    public int sendInterval;

    /**
     * 双色端最大缓存
     */
    public int doubleColorMaxCacheSize;

    /**
     * wifi最大包数
     */
    public int wifiMaxSendPacketSize;
    /**
     * wifi打印时包间隔
     */
    public int wifiSendInterval;

    /**
     * 解析硬件信息
     * @param result byte数组
     * @param deviceAttributes 连接属性
     * @return 硬件信息
     */
    public static HardWareInfoBean resloveHardWareInfo(byte[] result,
                                                       AbstractDeviceAttributes deviceAttributes) {
        // Every later read is taken relative to this index, so a reply with extra bytes before the
        // marker still decodes. When the marker is absent, the method returns null and the bean
        // built on the next line is discarded.
        int startIndex = DataResloveUtil.getByteIndexOf(result,
                new byte[]{85, 85, -75});
        HardWareInfoBean hardWareInfoBean = new HardWareInfoBean();
        if (startIndex == -1) {
            return null;
        }
        int color = ByteResolveUtil.resloveSupportColor(result, startIndex);
        // Any positive colour value is reduced to 1, and zero or negative to 0.
        hardWareInfoBean.color = (color > 0) ? 1 : 0;
        hardWareInfoBean.protocol = ByteResolveUtil.resloveProtocolVersion(result, startIndex);
        hardWareInfoBean.singleColorMaxCacheSize = ByteResolveUtil.resloveSingleColorMaxCacheSize(result, startIndex);
        hardWareInfoBean.singlePacketSize = ByteResolveUtil.reslovePacketSize(result, startIndex);
        hardWareInfoBean.maxSendSize = ByteResolveUtil.resloveSendPacketLength(result, startIndex);
        hardWareInfoBean.sendInterval = ByteResolveUtil.reslovePacketInterval(result, startIndex);
        hardWareInfoBean.doubleColorMaxCacheSize = ByteResolveUtil.resloveDoubleColorMaxCacheSize(result, startIndex);
        // 连接方式
        if (deviceAttributes instanceof WiFiDeviceAttributes) {
            int[] packetSizeAndInterval = ByteResolveUtil.resloveWifiPacketSizeAndInterval(result, startIndex);
            // A reported 0 is replaced by 200 packets and an interval of 1; for other connection
            // types both WiFi fields stay 0.
            hardWareInfoBean.wifiMaxSendPacketSize = packetSizeAndInterval[0] == 0 ? 200 : packetSizeAndInterval[0];
            hardWareInfoBean.wifiSendInterval = packetSizeAndInterval[1] == 0 ? 1 : packetSizeAndInterval[1];
        }
        return hardWareInfoBean;
    }


}
