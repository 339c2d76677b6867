/*
 * Turns grayscale pixel rows into printer command frames. getPacketData optionally trims blank
 * rows at both ends, then merges runs of identical adjacent rows and routes each run through
 * dealRowBtPostData. That call emits either a short fill frame for a one-value row or a coordinate
 * frame whose packed nibbles are run-length compressed by filterAndRecordRepeats. Frames are
 * gathered into groups of checkFor rows, and generatePageData hands those groups to
 * BitmapUtil.getPageData. The group size is held in a static field that each getPacketData call
 * overwrites.
 */
package com.melbebex.www.jcprintersdk.util;

import com.melbebex.www.jcprintersdk.bean.ImagePointBean;
import com.melbebex.www.jcprintersdk.printer.BitmapUtil;
import com.melbebex.www.jcprintersdk.printer.PageData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BitmapMultiorderUtil {

    //用于控制行检测次数的多少
    private static int CHECK_FOR_200 = 200;

    /**
     * Builds one frame for a run of repeatRow identical rows starting at rowCount; checkFor here
     * caps how many pixels of the row are encoded.
     */
    private static List<Byte> dealRowBtPostData(int rowCount, int repeatRow, ImagePointBean imagePointBean,int checkFor) {
        List<BitmapUtil.ImagePoint> blackData = imagePointBean.blackData;
        List<BitmapUtil.ImagePoint> allData = imagePointBean.allData;

        // Start row sent big-endian in two bytes, e.g. row 300 gives 0x01 and 0x2C; rows past
        // 65535 wrap.
        byte bHigh = (byte) (rowCount / 256);
        byte bLow = (byte) (rowCount % 256);

        // A colorNumber of 1 means every pixel in the row inverts to the same value, so the fill
        // frame carrying that value replaces per-pixel data.
        if (imagePointBean.colorNumber == 1) {
            return BitmapMultiorderUtil.generateBlankLineData(repeatRow, bHigh, bLow, imagePointBean.color);
        } else {
            return BitmapMultiorderUtil.generateCoordinateData(allData, repeatRow, bHigh, bLow,checkFor);
        }
    }

    /**
     * Compresses runs of 4 or more equal bytes, each to a single byte, and returns a two-byte
     * entry per run. Example: {1,1,1,1,1,2,3} yields filtered {1,2,3} and one run at position 0
     * with count 5. An empty or null array throws.
     */
    public static byte[][] filterAndRecordRepeats(byte[] data) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("Byte array cannot be null or empty");
        }
        List<RepeatInfo> repeats = new ArrayList<>();
        List<Byte> filteredData = new ArrayList<>();

        byte current = data[0];
        int repeatCount = 1;
        // Runs to data.length inclusive so the final run is flushed by the else branch.
        for (int i = 1; i <= data.length; i++) {
            // Counts stop at 127 so a count fits in seven bits once shifted left by one in the
            // encoding below.
            if (i < data.length && data[i] == current && repeatCount < 127) {
                repeatCount++;
            } else {
                if (repeatCount >= 4) {
                    // Position is the index the kept byte will take in the filtered output, not in
                    // the input.
                    repeats.add(new RepeatInfo(filteredData.size(), current, repeatCount));
                    filteredData.add(data[i - 1]);
                }
                // Runs of 1 to 3 are copied as they are; collapsing them would not save space,
                // since every run entry costs two bytes.
                if (repeatCount < 4) {
                    for (int j = i - repeatCount; j < i; j++) {
                        filteredData.add(data[j]);
                    }
                }
                if (i < data.length) {
                    current = data[i];
                    repeatCount = 1;
                }
            }
        }
        byte[] filteredDataArray = new byte[filteredData.size()];
        for (int k = 0; k < filteredData.size(); k++) {
            filteredDataArray[k] = filteredData.get(k);
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        for (int m = 0; m < repeats.size(); m++) {
            StringBuilder sbH = new StringBuilder("00000000");
            RepeatInfo repeatInfo = repeats.get(m);

            String repeatCountBinary = Integer.toBinaryString(repeatInfo.repeatCount);
            // Writing the count's binary so it ends at index 6 gives count << 1, e.g. 5 becomes
            // 00001010 (0x0A).
            sbH.replace(sbH.length() - (repeatCountBinary.length() + 1), sbH.length() - (repeatCountBinary.length() + 1) + repeatCountBinary.length(), repeatCountBinary);

            byte bHigh = (byte) (repeatInfo.position / 256);
            byte bLow = (byte) (repeatInfo.position % 256);

            // Bit 0 marks a position of 256 or more, and bLow carries the low eight bits; position
            // 300 with count 5 encodes as 0x0B, 0x2C.
            if (bHigh >= 1) {
                sbH.replace(7, 8, "1");
            }
            byte b1 = (byte) Integer.parseInt(sbH.toString(), 2);
            byteArrayOutputStream.write(b1);
            byteArrayOutputStream.write(bLow);
        }
        byte[] a = null;
        try {
            a = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
        } catch (IOException e) {
        }
        // Index 0 holds the run table and index 1 the filtered bytes; generateCoordinateData
        // relies on this order.
        return new byte[][]{a, filteredDataArray};
    }

    /**
     * One compressed run: where its single byte sits in the filtered output, its value, and how
     * many copies it stood for.
     */
    public static class RepeatInfo {
        int position;
        byte byteValue;
        int repeatCount;

        public RepeatInfo(int position, byte byteValue, int repeatCount) {
            this.position = position;
            this.byteValue = byteValue;
            this.repeatCount = repeatCount;
        }

        @Override
        public String toString() {
            return "RepeatInfo{" +
                    "position=" + position +
                    ", byteValue=" + byteValue +
                    ", repeatCount=" + repeatCount +
                    '}';
        }
    }

    /**
     * Fill frame for rowNumber identical one-value rows: header 55 55, command 8D, length 00 05,
     * then five payload bytes (84, row high, row low, repeat count, value), a checksum, and
     * trailer AA AA.
     */
    public static List<Byte> generateBlankLineData(int rowNumber, byte bHigh, byte bLow, int ct) {
        List<Byte> imageDataList = new ArrayList<>();
        imageDataList.add((byte) 0x55);
        imageDataList.add((byte) 0x55);
        imageDataList.add((byte) 0x8D);
        imageDataList.add((byte) 0x00);
        imageDataList.add((byte) 0x05);
        imageDataList.add((byte) 0x84);
        imageDataList.add(bHigh);
        imageDataList.add(bLow);
        imageDataList.add((byte) rowNumber);
        imageDataList.add((byte) ct);
        // The checksum XORs every byte from 8D through the value; header and trailer are left out.
        imageDataList.add((byte) (0x8D ^ 0x00 ^ 0x05 ^ 0x84 ^ bHigh ^ bLow ^ rowNumber ^ (byte) ct));
        imageDataList.add((byte) 0xaa);
        imageDataList.add((byte) 0xaa);
        return imageDataList;
    }

    /**
     * Frame for rows with varying pixels: gray values are packed two per byte, compressed, then
     * framed with command 86 and a run-table length byte ahead of the run table and filtered data.
     */
    private static List<Byte> generateCoordinateData(List<BitmapUtil.ImagePoint> imagePointList, int rowNumber, byte bHigh, byte bLow,int checkFor) {
        int rowSum = 0;

        byte[] pointList = getPointByData(imagePointList,checkFor);
        // Pads with zero pixels to a multiple of 8, e.g. 13 values get 3 zeros, making 16 values
        // and 8 packed bytes.
        if (pointList.length % 8 != 0) {
            int trailingZerosToAdd = 8 - pointList.length % 8;
            ByteBuffer byteBuffer = ByteBuffer.allocate(pointList.length + trailingZerosToAdd);
            byteBuffer.put(pointList);
            for (int i = 0; i < trailingZerosToAdd; i++) {
                byteBuffer.put((byte) 0x00);
            }
            pointList = byteBuffer.array();
        }
        byte[][] bitmapMultiorderUtil = filterAndRecordRepeats(pointsToBytes(pointList));
        byte[] bytes = bitmapMultiorderUtil[0];
        byte[] bytes1 = bitmapMultiorderUtil[1];
        // Payload length: the run table, the filtered bytes, and five fixed bytes (86, row high,
        // row low, repeat count, table length).
        int roundSum = bytes.length + 5 + bytes1.length;
        List<Byte> imageDataList = new ArrayList<>();
        imageDataList.add((byte) 0x55);
        imageDataList.add((byte) 0x55);
        imageDataList.add((byte) 0x8D);
        byte bpHigh = (byte) (roundSum / 256);
        byte bpLow = (byte) (roundSum % 256);
        imageDataList.add(bpHigh);
        imageDataList.add(bpLow);
        imageDataList.add((byte) 0x86);
        imageDataList.add(bHigh);
        imageDataList.add(bLow);
        imageDataList.add((byte) rowNumber);
        // The table length goes out as one byte; each run takes two bytes of the table.
        imageDataList.add((byte) bitmapMultiorderUtil[0].length);
        // XOR of 8D, both length bytes, 86, both row bytes, the repeat count, the table length and
        // every data byte. Sign extension of bytes only touches bits that the final byte cast
        // drops.
        rowSum = rowSum ^ rowNumber ^ bHigh ^ bLow ^ bpHigh ^ bpLow;
        rowSum = rowSum ^ (byte) 0x8D ^ (byte) 0x86;
        rowSum = rowSum ^ bitmapMultiorderUtil[0].length;
        for (int i = 0; i < bytes.length; i++) {
            imageDataList.add(bytes[i]);
            rowSum = rowSum ^ bytes[i];
        }
        for (int i = 0; i < bytes1.length; i++) {
            imageDataList.add(bytes1[i]);
            rowSum = rowSum ^ bytes1[i];
        }
        imageDataList.add((byte) rowSum);
        imageDataList.add((byte) 0xaa);
        imageDataList.add((byte) 0xaa);
        return imageDataList;
    }

    /**
     * pageHeight gets the rows passed in, not the count left after blank rows are trimmed.
     */
    public static PageData generatePageData(byte[] pixelData, int rowLen, int rows, int checkFor, int pointLimit, boolean openBlank) {
        List<List<List<Byte>>> packetData = getPacketData(pixelData, rowLen, rows, checkFor, pointLimit, openBlank);
        PageData pageDate = BitmapUtil.getPageData(packetData);
        pageDate.pageHeight = rows;
        pageDate.pageWidth = rowLen;
        return pageDate;
    }

    /**
     * Reads row lin of the pixel buffer, inverts each value to 0 to 15, and stores the same points
     * in both lists of the bean.
     */
    public static ImagePointBean getGrayPointLine(byte[] byteData, int rowLen, int lin) {
        ImagePointBean imagePointBean = new ImagePointBean();
        List<BitmapUtil.ImagePoint> blackData = new ArrayList<>();
        List<BitmapUtil.ImagePoint> allData = new ArrayList<>();
        imagePointBean.blackData = blackData;
        imagePointBean.allData = allData;
        byte[] data = new byte[rowLen];
        System.arraycopy(byteData, lin * rowLen, data, 0, rowLen);
        // Counts runs of equal adjacent values, not distinct values: 0,5,0 gives 3. A row of
        // length 0 leaves it at -1.
        int colorNumber = -1;
        byte colorC = 0;
        for (int col = 0; col < rowLen; col++) {
            byte color = data[col];
            byte rColor = hexToInverted(color);
            BitmapUtil.ImagePoint ip = new BitmapUtil.ImagePoint(col, rColor);
            if (colorNumber == -1) {
                colorNumber = 1;
                colorC = rColor;
            } else {
                if (rColor != colorC) {
                    colorNumber++;
                    colorC = rColor;
                }
            }
            blackData.add(ip);
            allData.add(ip);
        }
        imagePointBean.colorNumber = colorNumber;
        // Holds the value of the last run, which is the whole row's value only when colorNumber is
        // 1.
        imagePointBean.color = colorC;
        return imagePointBean;
    }

    public static byte hexToInverted(byte b) {
        // Maps to 15 minus the value, kept to four bits: 0 becomes 15, 15 becomes 0, 3 becomes 12.
        Integer c = 15 - b;
        return (byte) (c & 0xF);
    }

    private static byte[] pointsToBytes(byte[] input) {
        if (input != null) {
            // Packs pairs into bytes; an odd last value would be dropped, but
            // generateCoordinateData pads to a multiple of 8 first.
            byte[] output = new byte[input.length / 2];
            for (int i = 0; i < output.length; i++) {
                output[i] = mergeNibbles(input[i * 2], input[i * 2 + 1]);
            }
            return output;
        } else {
            return null;
        }
    }

    /**
     * 将两个字节的低四位合并为一个字节
     */
    public static byte mergeNibbles(int high, int low) {
        // Example: 0xA and 0x3 give 0xA3.
        return (byte) ((high << 4) | (low & 0xF));
    }

    public static byte getPointColor(byte pB, byte pG, byte pR) {
        byte color;
        // Equal blue, green and red channels keep that value's low four bits; any mismatch gives
        // 0xF.
        if (pB == pG && pG == pR) {
            color = pB;
        } else {
            color = (byte) 0xF;
        }
        color = (byte) (color & 0xF);
        return color;
    }

    /**
     * 将图片数据按行打包
     *
     * @param byteData 图片数据
     * @param lineByte 每行字节长度
     * @param rowNumber 行数
     * @param checkFor 每个数据包包含的行数
     * @param pointLimit 每行最多处理的点数
     * @param openBlank 是否检测空白行
     * @return list
     */
    public static List<List<List<Byte>>> getPacketData(byte[] byteData, int lineByte, int rowNumber, int checkFor, int pointLimit, boolean openBlank) {
        // Stored before the loop so the group boundary test below uses this call's group size.
        CHECK_FOR_200 = checkFor;
        // 检测并移除尾部空白行
        if (openBlank) {
            // The tail is trimmed first, so the head count is measured on the already shortened
            // array.
            int numBlankLinesH = BitmapUtil.getTailBlankLine(byteData, lineByte);
            if (numBlankLinesH > 0) {
                byte[] modifiedArray = new byte[byteData.length - (lineByte * numBlankLinesH)];
                System.arraycopy(byteData, 0, modifiedArray, 0, modifiedArray.length);
                byteData = modifiedArray;
            }
            // 检测并移除头部空白行
            int numBlankLinesT = BitmapUtil.getHeadBlankLine(byteData, lineByte);
            if (numBlankLinesT > 0) {
                byte[] modifiedArray = new byte[byteData.length - (lineByte * numBlankLinesT)];
                System.arraycopy(byteData, lineByte * numBlankLinesT, modifiedArray, 0, modifiedArray.length);
                byteData = modifiedArray;
            }
            // rowNumber drops by both trimmed counts so the loop stays inside the shortened array.
            rowNumber = rowNumber - numBlankLinesT - numBlankLinesH;
        }
        List<List<List<Byte>>> imageDataResultList = new ArrayList<>();
        List<List<Byte>> imageDataList = new ArrayList<>();
        byte[] prevRowData = new byte[lineByte];

        // Length of the run of identical rows ending at the previous row; the run starts at i -
        // count. Example with a group size of 200 and rows A,A,A,B: count reaches 3, then row 3 is
        // the last and differs, so runs (0,3) and (3,1) are emitted and the group closes.
        int count = 1;
        for (int i = 0; i < rowNumber; i++) {
            boolean isPrint = false;
            //数据可处理行数处理
            byte[] currentRowData = new byte[lineByte];
            // isPrint marks the last row of a group or of the image; the group's frame list is
            // closed there.
            if (i % CHECK_FOR_200 == CHECK_FOR_200-1 || i == rowNumber - 1) {
                isPrint = true;
            }
            System.arraycopy(byteData, i * lineByte, currentRowData, 0, lineByte);
            if (i == 0) {
                // 第一行，无需比较，存储到prevRowData即可
                if (isPrint) {
                    imageDataList.add(BitmapMultiorderUtil.dealRowBtPostData(i, 1, getGrayPointLine(byteData, lineByte, i),pointLimit));
                    imageDataResultList.add(imageDataList);
                    imageDataList = new ArrayList<>();
                    count = 0;
                }
            } else {
                // The first row of each later group starts a fresh run without being compared to
                // the row before it, so runs never span groups.
                if (i % CHECK_FOR_200 == 0) {
                    if (i != rowNumber - 1) {
                        count = 1;
                    } else {
                        imageDataList.add(BitmapMultiorderUtil.dealRowBtPostData(i, 1, getGrayPointLine(byteData, lineByte, i),pointLimit));
                        imageDataResultList.add(imageDataList);
                        imageDataList = new ArrayList<>();
                        count = 0;
                    }
                } else {
                    // 比较当前行数据与前一行数据是否相同
                    boolean isSame = BitmapUtil.comparisonArray(lineByte, prevRowData, currentRowData);
                    if (isSame) {
                        if (!isPrint) {
                            // The repeat count is sent as one byte, so at 255 the run is emitted,
                            // and this row begins a new run of 1.
                            if (count >= 255) {
                                imageDataList.add(BitmapMultiorderUtil.dealRowBtPostData(i - count, count, getGrayPointLine(byteData, lineByte, i - count),pointLimit));
                                count = 0;
                            }
                            count = count + 1;
                        } else {
                            // At a group boundary a matching row joins the pending run, hence
                            // count + 1.
                            imageDataList.add(BitmapMultiorderUtil.dealRowBtPostData(i - count, count + 1, getGrayPointLine(byteData, lineByte, i - count),pointLimit));
                            imageDataResultList.add(imageDataList);
                            imageDataList = new ArrayList<>();
                            count = 0;
                        }
                    } else {
                        if (!isPrint) {
                            // A differing row flushes the pending run and starts a new run of one.
                            imageDataList.add(BitmapMultiorderUtil.dealRowBtPostData(i - count, count, getGrayPointLine(byteData, lineByte, i - count),pointLimit));
                            count = 1;
                        } else {
                            imageDataList.add(BitmapMultiorderUtil.dealRowBtPostData(i - count, count, getGrayPointLine(byteData, lineByte, i - count),pointLimit));
                            // At a boundary a differing row is emitted alone after the pending
                            // run, so nothing carries into the next group.
                            imageDataList.add(BitmapMultiorderUtil.dealRowBtPostData(i, 1, getGrayPointLine(byteData, lineByte, i),pointLimit));
                            imageDataResultList.add(imageDataList);
                            imageDataList = new ArrayList<>();
                            count = 0;
                        }
                    }
                }
            }
            // Keeps the raw bytes of this row for the next comparison.
            prevRowData = currentRowData;
        }
        return imageDataResultList;
    }

    public static byte[] getPointByData(List<BitmapUtil.ImagePoint> list,int checkFor) {
        // Takes at most checkFor gray values, in list order, e.g. 500 points with a limit of 384
        // gives 384 values.
        byte[] allData = new byte[Math.min(list.size(), checkFor)];
        for (int i = 0; i < allData.length; i++) {
            BitmapUtil.ImagePoint ip = list.get(i);
            allData[i] = (byte) ip.gray;
        }
        return allData;
    }
}
