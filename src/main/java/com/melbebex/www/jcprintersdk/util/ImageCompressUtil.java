/*
 * Turns an image held as one byte per pixel into per-row packed print data for single-, double- or
 * multi-colour printers. Each generate* method calls its get*PacketData counterpart and wraps the
 * rows in a PageData. Each get* method first passes the input through
 * RemoveHeadAndEndUtil.removeHeadAndEnd. It takes the returned bytes and height as its row data
 * and row count, while still stepping through rows by the original width. Every row is padded to a
 * multiple of 8 pixels before packing.
 */
package com.melbebex.www.jcprintersdk.util;

import com.melbebex.www.jcprintersdk.printer.PageData;

/**
 * Description：原图压缩
 */
public class ImageCompressUtil {

    /**
     * 生产四色打印
     */
    public static PageData generateMultiorderColorPageData(byte[] bytes, int picWidth, int picHeight, boolean isSupportAlignRight) {
        // 压缩
        byte[][] data = ImageCompressUtil.getMultiorderColorPacketData(bytes, picWidth, picHeight, isSupportAlignRight);

        PageData pageData = new PageData();

        // pageHeight is the height passed in, which can differ from the number of rows in
        // imageLineData once the trimming has run.
        pageData.pageHeight = picHeight;
        pageData.pageWidth = picWidth;
        pageData.imageLineData = data;
        return pageData;
    }

    /**
     * 生产双色打印
     */
    public static PageData generateDoubleColorPageData(byte[] bytes, int picWidth, int picHeight, boolean isSupportAlignRight) {
        // 压缩
        byte[][] data = ImageCompressUtil.getDoubleColorPacketData(bytes, picWidth, picHeight, isSupportAlignRight);

        PageData pageData = new PageData();

        // pageHeight is the caller's height, while imageLineData has one row per trimmed row.
        pageData.pageHeight = picHeight;
        pageData.pageWidth = picWidth;
        pageData.imageLineData = data;
        return pageData;
    }

    /**
     * 生产单色打印
     */
    public static PageData generateSingleColorPageData(byte[] bytes, int picWidth, int picHeight, boolean isSupportAlignRight) {
        // 压缩
        byte[][] data = ImageCompressUtil.getSingleColorPacketData(bytes, picWidth, picHeight, isSupportAlignRight);

        PageData pageData = new PageData();

        // pageHeight is the caller's height, while imageLineData has one row per trimmed row.
        pageData.pageHeight = picHeight;
        pageData.pageWidth = picWidth;
        pageData.imageLineData = data;
        return pageData;
    }

    /**
     * 获取多色打印数据
     */
    public static byte[][] getMultiorderColorPacketData(byte[] bytes, int width, int height, boolean isSupportAlignRight) {
        RemoveHeadAndEndUtil.DataBean dataBean = RemoveHeadAndEndUtil.removeHeadAndEnd(bytes, width, height, isSupportAlignRight);

        byte[] data = dataBean.bytes;
        int rawHeight = dataBean.height;
        // 原始图像宽度
        int rawWidth = width;

        // 宽度向上取整为8的倍数
        int newWidth = (rawWidth + 7) & ~7;

        // 数据总长度
        int dataBitLen = newWidth / 2;
        // 压缩后的图片数据
        byte[][] imageData = new byte[rawHeight][dataBitLen];
        for (int i = 0; i < rawHeight; i++) {
            // 取出一行数据
            byte[] newData = new byte[newWidth];
            // Row i begins at rawWidth*i in the trimmed data, so the stride is the original width
            // and not the padded one.
            System.arraycopy(data, (rawWidth * i), newData, 0, rawWidth);
            // 填充数据
            for (int j = rawWidth; j < newWidth; j++) {
                // Padding pixels are set to 0x0F before the nibble conversion runs on them.
                newData[j] = 0x0f;
            }

            // 压缩数据
            for (int k = 0; k < dataBitLen; k++) {
                // 转换bit 颜色
                byte temp = (BitmapMultiorderUtil.mergeNibbles(BitmapMultiorderUtil.hexToInverted(newData[k * 2]), BitmapMultiorderUtil.hexToInverted(newData[k * 2 + 1])));
                // Two pixels share one output byte, so a width of 13 pads to 16 and yields 8 bytes
                // per row. The pair is combined by BitmapMultiorderUtil's hexToInverted and
                // mergeNibbles.
                imageData[i][k] = temp;
            }
        }

        return imageData;
    }

    /**
     * 获取双色打印数据
     */
    public static byte[][] getDoubleColorPacketData(byte[] bytes, int width, int height, boolean isSupportAlignRight) {
        RemoveHeadAndEndUtil.DataBean dataBean = RemoveHeadAndEndUtil.removeHeadAndEnd(bytes, width, height, isSupportAlignRight);

        byte[] data = dataBean.bytes;
        int rawHeight = dataBean.height;
        // 原始图像宽度
        int rawWidth = width;

        // 宽度向上取整为8的倍数
        int newWidth = (rawWidth + 7) & ~7;

        // Each row is two bit planes of newWidth/8 bytes each. For example, a width of 20 pads to
        // 24, giving 3 bytes for the first plane then 3 for the second.
        int redWidth = newWidth / 8;
        int blackWidth = newWidth / 8;
        // 数据总长度
        int dataBitLen = redWidth + blackWidth;
        // 压缩后的图片数据
        byte[][] imageData = new byte[rawHeight][dataBitLen];
        for (int i = 0; i < rawHeight; i++) {
            // 取出一行数据
            byte[] newData = new byte[newWidth];
            System.arraycopy(data, (rawWidth * i), newData, 0, rawWidth);

            byte[] secondColorBytes = new byte[newWidth];
            // 转换颜色：newData 存第一种颜色，secondColorBytes 存第二种颜色
            for (int j = 0; j < rawWidth; j++) {
                int value = newData[j];
                // A pixel byte of -1 (0xFF) sets no bit in either plane, 0 sets the first plane,
                // and 1 sets the second plane.
                if (value == -1) {
                    newData[j] = 0;
                    secondColorBytes[j] = 0;
                } else if (value == 0) {
                    newData[j] = 1;
                    secondColorBytes[j] = 0;
                } else if (value == 1) {
                    newData[j] = 0;
                    secondColorBytes[j] = 1;
                }
            }

            // 填充数据
            for (int j = rawWidth; j < newWidth; j++) {
                newData[j] = 0x00;
                secondColorBytes[j] = 0x00;

            }

            // 压缩数据
            for (int k = 0; k < dataBitLen; k++) {
                // Bytes below blackWidth come from the first plane. Later bytes read the second
                // plane starting at (k - blackWidth)*8.
                if (k < blackWidth) {
                    // 转换bit 颜色
                    byte temp = 0;
                    for (int mask = 0; mask < 8; mask++) {
                        // Packs 8 pixels with the first pixel in the top bit, e.g. 1,0,0,0,0,0,0,1
                        // gives 0x81.
                        temp |= ((byte) ((newData[k * 8 + mask] & 0xff) << 7 - mask));
                    }
                    imageData[i][k] = temp;

                } else {
                    // 转换bit 颜色
                    byte temp = 0;
                    for (int mask = 0; mask < 8; mask++) {
                        temp |= ((byte) ((secondColorBytes[(k - blackWidth) * 8 + mask] & 0xff) << 7 - mask));
                    }
                    imageData[i][k] = temp;
                }
            }
        }

        return imageData;
    }


    /**
     * 获取单色打印数据
     */
    public static byte[][] getSingleColorPacketData(byte[] bytes, int width, int height, boolean isSupportAlignRight) {
        RemoveHeadAndEndUtil.DataBean dataBean = RemoveHeadAndEndUtil.removeHeadAndEnd(bytes, width, height, isSupportAlignRight);

        byte[] data = dataBean.bytes;
        int rawHeight = dataBean.height;
        // 原始图像宽度
        int rawWidth = width;

        // 宽度向上取整为8的倍数
        int newWidth = (rawWidth + 7) & ~7;

        // 数据总长度
        int dataBitLen = newWidth / 8;
        byte[][] imageData = new byte[rawHeight][dataBitLen];
        for (int i = 0; i < rawHeight; i++) {
            // 取出一行数据
            byte[] newData = new byte[newWidth];

            System.arraycopy(data, (rawWidth * i), newData, 0, rawWidth);

            // 转换bit 颜色
            for (int j = 0; j < rawWidth; j++) {
                // A pixel byte of -1 (0xFF) becomes 0 and any other value becomes 1, before
                // packing 8 per byte.
                newData[j] = (byte) (newData[j] == -1 ? 0 : 1);
            }

            // 填充数据-颜色 0填充
            for (int j = rawWidth; j < newWidth; j++) {
                newData[j] = 0;
            }

            // 压缩数据
            for (int k = 0; k < dataBitLen; k++) {
                byte temp = 0;
                for (int mask = 0; mask < 8; mask++) {
                    // The first of the 8 pixels goes to the top bit. Padded pixels are 0 and add
                    // no bits.
                    temp |= ((byte) ((newData[k * 8 + mask] & 0xff) << 7 - mask));
                }
                imageData[i][k] = temp;
            }

        }
        return imageData;
    }


}
