/*
 * Converts an image with 4 bytes per pixel into one byte per printable dot and hands it to a
 * bitmap encoder chosen by pageColor. It also sends this protocol's job-start command and parses a
 * time value from status replies. generatePageData runs createImageParam, which crops via
 * getImageCropData and blanks the caller's margins, then generatePrintData, then the diffData
 * hook. setPageColor sets pageColor together with the matching maxPacket. pageColor picks both the
 * dot conversion and the encoder, so it must be set before pages are built.
 */
package com.melbebex.www.jcprintersdk.printer.printtask;

import com.melbebex.www.jcprintersdk.bean.ImageParam;
import com.melbebex.www.jcprintersdk.bean.OnPrintError;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.BitmapUtil;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.util.BitmapMoreColorUtil;
import com.melbebex.www.jcprintersdk.util.BitmapMultiorderUtil;

import java.nio.ByteBuffer;

public abstract class ProtocolV4PrinterTask extends ProtocolV3PrinterTask {

    public static final String TAG = "ProtocolV4PrinterTask";

    /**
     * Colour mode: 1 and 3 each have their own conversion and encoder, while 0, 2 and any other
     * value use the single-colour path.
     */
    protected int pageColor;


    /**
     * data needs width*height*4 bytes, and the last three of each pixel's four bytes are read as
     * red, green and blue. axises holds crop amounts for top, left, bottom and right, and only the
     * area inside them is written, one byte per dot, row by row. Example: width 10, height 4 and
     * axises {1,2,0,3} give a 5 by 3 image of 15 bytes.
     */
    public ImageParam createImageParam(int rotate, byte[] data, int width, int height, int minAxisY, int minAxisX, int maxAxisY, int maxAxisX, int threshold) {
        if (data.length < width * 4 * height)
            throw new JCPrinter.PrinterException(6656);
        int[] axises = getImageCropData(rotate, 0, width, height);
        int axisMaxX = width - axises[3];
        int axisMaxY = height - axises[2];

        ByteBuffer byteBuffer = ByteBuffer.allocate((axisMaxY - axises[0]) * (axisMaxX - axises[1]));
        // Margins are measured inside the crop: each must be non-negative, and each opposite pair
        // must fit within the full width or height.
        if (minAxisX + maxAxisX > width || minAxisY + maxAxisY > height || minAxisY < 0 || minAxisX < 0 || maxAxisY < 0 || maxAxisX < 0) {
            throw new JCPrinter.PrinterException(5376);
        }

        int byteDataIndex;
        byte result;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only pixels inside the crop area are written
                if (x >= axises[1] && x < axisMaxX && y >= axises[0] && y < axisMaxY) {
                    // Dots inside the cropped area but within a margin stay 0xff, the same value
                    // white gets.
                    result = ((byte) 0xff);
                    if (x >= minAxisX + axises[1] && x < axisMaxX - maxAxisX && y >= minAxisY + axises[0] && y < axisMaxY - maxAxisY) {
                        byteDataIndex = (y * width + x) * 4;
                        try {
                            int red = (data[byteDataIndex + 1] & 0xFF);
                            int green = (data[byteDataIndex + 2] & 0xFF);
                            int blue = (data[byteDataIndex + 3] & 0xFF);
                            // Two-colour mode: white stays 0xff, pure red becomes 0x01 and every
                            // other colour becomes 0x00.
                            if (pageColor == 1) {
                                if (red == 255 && green == 255 && blue == 255) {
                                } else {
                                    if ((red == 0 && green == 0 && blue == 0) || (red == 255 && green != 0 && blue != 0)) {
                                        result = (byte) 0x00;
                                    } else if (red == 255 && green == 0 && blue == 0) {
                                        result = (byte) 0x01;
                                    } else {
                                        result = (byte) 0x00;
                                    }
                                }
                            } else if (pageColor == 3) {
                                result = BitmapMultiorderUtil.getPointColor((byte) red, (byte) green, (byte) blue);
                            } else {
                                if (red != 255 || green != 255 || blue != 255) {
                                    result = (byte) 0x00;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    byteBuffer.put(result);
                }
            }
        }
        ImageParam imageParam = new ImageParam();
        imageParam.width = width - axises[1] - axises[3];
        imageParam.height = height - axises[0] - axises[2];
        imageParam.data = byteBuffer.array();
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "generatePageData", "pageHeight is " + imageParam.height);
        // The cropped width may not exceed getPointLimit, and an empty result is rejected with the
        // same code.
        if (imageParam.width > getPointLimit()) {
            throw new JCPrinter.PrinterException(6147);
        }
        if (imageParam.width <= 0 || imageParam.height <= 0) {
            throw new JCPrinter.PrinterException(6147);
        }
        return imageParam;
    }

    /**
     * No-op hook that generatePageData runs on each finished page; a subclass may override it to
     * adjust the page.
     */
    public void diffData(PageData pageData) {
    }


    @Override
    public Object generatePageData(int rotate, byte[] data, int width, int height, int minAxisY, int minAxisX, int maxAxisY, int maxAxisX, int threshold) {
        ImageParam imageParam = createImageParam(rotate, data, width, height, minAxisY, minAxisX, maxAxisY, maxAxisX, threshold);
        // Sizes come from the cropped image. null means generatePrintData has already set state 3
        // and reported the error.
        PageData pageData = generatePrintData(imageParam.data, imageParam.width, imageParam.height, false, true);
        if (pageData == null) {
            return null;
        }
        // Canvas size is the uncropped input divided by getPrinterMultiple, while the page size is
        // the cropped dot size.
        pageData.canvasWidth = width / getPrinterMultiple();
        pageData.canvasHeight = height / getPrinterMultiple();
        pageData.pageHeight = imageParam.height;
        pageData.pageWidth = imageParam.width;
        pageData.imgData = imageParam.data;
        pageData.rotation = 0;
        diffData(pageData);
        return pageData;
    }

    @Override
    public PageData generatePrintData(byte[] data, int setAxisX, int setAxisY, boolean isSwapAxis, boolean rotateImage) {
        try {
            PageData pageData;
            // Modes 0 and 2 share the encoder also used for unknown values, and only that encoder
            // receives rotateImage.
            if (pageColor == 0 || pageColor == 2) {
                pageData = BitmapUtil.generatePageData(data, setAxisX, setAxisY, packetSize, getPointLimit(), isSwapAxis, rotateImage);
            } else if (pageColor == 3) {
                pageData = BitmapMultiorderUtil.generatePageData(data, setAxisX, setAxisY, packetSize, getPointLimit(), isSwapAxis);
            } else if (pageColor == 1) {
                pageData = BitmapMoreColorUtil.generatePageData(data, setAxisX, setAxisY, packetSize, getPointLimit(), isSwapAxis);
            } else {
                pageData = BitmapUtil.generatePageData(data, setAxisX, setAxisY, packetSize, getPointLimit(), isSwapAxis, rotateImage);
            }
            return pageData;
        } catch (JCPrinter.PrinterException e) {
            printState.set(3);
            OnPrintError onPrintError = new OnPrintError();
            onPrintError.errorCode = e.errorCode;
            printCallback.sdkCallback(onPrintError);
        } catch (Exception e) {
            printState.set(3);
            OnPrintError onPrintError = new OnPrintError();
            onPrintError.errorCode = 6656;
            printCallback.sdkCallback(onPrintError);
        }
        return null;
    }

    @Override
    public int resolveTime(byte[] data, int status, int responseIndex) {
        if (responseIndex > 8) {
            int lengthIndex = status + 12;
            try {
                int temperatureLength = data[lengthIndex];
                if (responseIndex > temperatureLength + 9) {
                    int timeIndex = lengthIndex + temperatureLength + 1;
                    if (data.length > timeIndex) {
                        PrintLog.debug(TAG, "resolveTime", "时间：" + (int) data[timeIndex]);
                        return data[timeIndex];
                    }
                }
            } catch (Exception e) {
                PrintLog.debug(TAG, "resolveTime", "未解析到时间");
            }
        }
        return 0;
    }

    @Override
    public void sendPrintStart() {
        // The start command is sent only when the state is not already 1, so a repeated call does
        // not resend it; the state is set to 1 either way.
        if (printState.get() != 1) {
            // The start command carries mTotalQuantityOfPrints and pageColor, and any non-zero
            // reply fails the job.
            int result = DataSend.printStartInstructionSendV4(outputStream, inputStream, mTotalQuantityOfPrints, pageColor);
            if (result != 0) {
                throw new JCPrinter.PrinterException(2306);
            }
        }
        PrintLog.info(TAG, "sendPrintStart", "设置为PRINT_STATE_START");
        printState.set(1);
    }

    /**
     * Copies the packet limit for the mode into maxPacket at call time. setSixteenGrayMaxPacket
     * and setDoubleMaxPacket therefore only take effect if they are called before this.
     */
    public void setPageColor(int pageColor) {
        if (pageColor == 1) {
            maxPacket = dounlePacket;
        } else if (pageColor == 3) {
            maxPacket = sixteenGrayPacket;
        } else {
            maxPacket = singePacket;
        }
        this.pageColor = pageColor;
    }


    /**
     * Only stores the limit; maxPacket picks it up on the next setPageColor(3).
     */
    public void setSixteenGrayMaxPacket(int sixteenGrayPacket) {
        this.sixteenGrayPacket = sixteenGrayPacket;
    }

    /**
     * Only stores the limit; it reaches maxPacket on the next setPageColor(1).
     */
    public void setDoubleMaxPacket(int dounlePacket) {
        this.dounlePacket = dounlePacket;
    }
}
