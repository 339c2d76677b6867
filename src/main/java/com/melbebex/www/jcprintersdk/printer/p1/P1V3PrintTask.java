/*
 * Drives printing on the P1 label printer over the V3 protocol as one shared instance, adapting
 * the inherited print task to a 672-pixel maximum print width and an 11.81 pixel-per-millimetre
 * scale. For each page, sendPageInfo trims blank rows and sends page start and page size under
 * printLock, streams the image data outside the lock, then ends the page. waitProgress and
 * pauseWaitPage poll the printer's page counter and move through the shared tasks list as pages
 * come out. They share printState, lastPage, tasks, pagePrintTask and dataHeight, which
 * sendPageInfo sets and the pollers report as ribbon used.
 */
package com.melbebex.www.jcprintersdk.printer.p1;

import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.BitmapUtil;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.DataResloveUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: P1打印机打印任务
 */
public class P1V3PrintTask extends ProtocolV3PrinterTask {
    protected static final String TAG = P1V3PrintTask.class.getSimpleName();
    /**
     * Volatile so the double-checked test in getInstance never sees a reference to an object whose
     * construction has not finished.
     */
    private static volatile P1V3PrintTask p1V3PrintTask;
    //打印图片的高度
    private int dataHeight;

    /**
     * 最大出纸宽度 单位：px
     */
    private static final int MAX_LABEL_WIDTH = 672;

    /**
     * Takes the class lock only while no instance exists; every caller then gets the same object,
     * so fields such as dataHeight and the page counters are shared across print jobs.
     */
    public static P1V3PrintTask getInstance() {
        if (p1V3PrintTask == null) {
            synchronized (P1V3PrintTask.class) {
                if (p1V3PrintTask == null) {
                    p1V3PrintTask = new P1V3PrintTask();
                }
            }
        }
        return p1V3PrintTask;
    }

    /**
     * Top and bottom margins are raised to at least 2 mm and then converted with mm2Pix before the
     * superclass sees them; right and left pass through as received. Example: marginTop 1 becomes
     * 2, then mm2Pix(2).
     */
    @Override
    public Object generatePageData(int rotate, byte[] imgData, int width, int height, int marginTop, int marginRight, int marginBottom, int marginLeft, int quantity) {
        //上下偏移至少2mm
        return super.generatePageData(rotate, imgData, width, height, mm2Pix(Math.max(marginTop, 2)), marginRight, mm2Pix(Math.max(marginBottom, 2)), marginLeft, quantity);
    }

    /**
     * Same factor that pix2mm divides by, so the two conversions match.
     */
    @Override
    public float getPrinterMultiple() {
        return 11.81f;
    }

    /**
     * Delegates to BitmapUtil with the inherited packetSize and the 672-pixel width cap from
     * getPointLimit.
     */
    @Override
    public PageData generatePrintData(byte[] imgData, int width, int height, boolean checkPrintTask, boolean defaultFloyd) {
        return BitmapUtil.generatePageData(imgData, width, height, packetSize,getPointLimit(),checkPrintTask, defaultFloyd);
    }

    /**
     * The label sizes are truncated to int before trimming, and a negative trim becomes 0; the
     * result has zeros in the first and third entries and the same trim amount in the second and
     * fourth.
     */
    @Override
    public int[] getImageCropData(int width, int rotate, double labelWidth, double labelHeight) {
        int cutWhiteHalf = BitmapFileUtils.getTrimming(rotate, (int) labelWidth, (int) labelHeight, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES,getPointLimit());
        cutWhiteHalf = cutWhiteHalf > 0 ? cutWhiteHalf : 0;
        return new int[]{0, cutWhiteHalf, 0, cutWhiteHalf};
    }


    /**
     * This cap feeds generatePrintData, getImageCropData and setMargin.
     */
    @Override
    public int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    /**
     * 设置顶偏移
     * <p>
     * 单位：像素
     *
     * @param offset 偏移的距离
     */
    public void sendMarginTop(int offset) {
        // A nonzero reply first sets printState to 4, one of the states (0, 3, 4) that make
        // sendPageInfo and waitProgress stop early, then is thrown as the error code itself.
        int response = DataSend.printMarginTopInstructionSend(offset, outputStream, inputStream, printCallback);
        if (response != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(response);
        }
    }

    /**
     * Reads the printer's page counter once, holding DataSend.sendDataLock so no other send
     * interleaves, and charges each newly printed page to pagePrintTask; it does nothing while
     * pagePrintTask is null.
     */
    @Override
    public void pauseWaitPage() {
        if (pagePrintTask != null) {
            synchronized (DataSend.sendDataLock) {
                byte[] result = DataSend.printWaitPageNumber(outputStream, inputStream);
                // A return of -1 means the reply holds no V3 status packet, and the whole update
                // is skipped.
                int startIndex = DataResloveUtil.getByteIndexOf(result, Command.QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3);
                if (startIndex != -1) {
                    try {
                        // Guards only the reads up to offset 5; the tail check below can still run
                        // past the array, and that exception is caught and ignored.
                        if (result.length >= startIndex + 6) {
                            // Page is a big-endian 16-bit value from offsets 4 and 5. Example:
                            // bytes 0x01 and 0x2C give 256 + 44 = 300.
                            int page = (result[startIndex + 4] << 8) + ByteUtil.byte2int(result[startIndex + 5]);
                            byte packageLength = result[startIndex + 3];
                            // The packet is accepted only when 0xAA sits at offsets packageLength
                            // + 5 and packageLength + 6. Example: a length byte of 8 puts them at
                            // offsets 13 and 14.
                            if (result[startIndex + packageLength + 5] == (byte) 0xAA && result[startIndex + packageLength + 6] == (byte) 0xAA) {
                                if (page != lastPage) {
                                    PrintLog.info(TAG, "pauseWaitPage", "page:" + page + "   lastPage:" + lastPage + " byte：" + ByteUtil.toHexLog(result));
                                    // Example: lastPage 298 and page 300 give two decrements and
                                    // two callbacks. A zero or negative delta runs no loop, but
                                    // lastPage still takes the new value.
                                    int deltaPage = page - lastPage;
                                    lastPage = page;
                                    PrintLog.info(TAG, "pauseWaitPage", "   设置lastPage:" + lastPage);
                                    for (int i = 0; i < deltaPage; i++) {
                                        pagePrintTask.decrease();
                                        mTotalQuantityOfPrints--;
                                        PrintLog.info(TAG, "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                                        try {
                                            // Pauses 10 ms between the callbacks when several
                                            // pages are reported at once.
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        OnPrintProgress onPrintProgress = new OnPrintProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                                        onPrintProgress.waitTime = resolveTime(result, startIndex, packageLength);
                                        // dataHeight is the trimmed height of the page most
                                        // recently sent by sendPageInfo, converted to mm.
                                        onPrintProgress.ribbonUsed = pix2mm(dataHeight);
                                        callbackProgress(onPrintProgress);
                                        //当前任务完成后，打印下一项任务
                                        if (pagePrintTask.isFinish()) {
                                            // A finished task leaves the list and the next one is
                                            // taken from the front.
                                            tasks.remove(pagePrintTask);
                                            if (tasks.size() > 0) {
                                                pagePrintTask = tasks.get(0);
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        //数据包不完整时忽略
                    }
                }
            }
        }
    }


    /**
     * 发送当前打印页的页尺寸，为每一页打印任务做准备
     *
     * @param pageData   页数据
     * @param height     页数据高度
     * @param marginTop  设置图片顶偏移
     * @param pageRemain 此页剩余打印纸张
     */
    public void sendPageSize(PageData pageData, int height, int marginTop, int pageRemain) {
        // A page whose height reaches maxPacket is announced with a count of 1; otherwise the
        // task's remaining copies are sent. Example: pageRemain 3 and a short page send 3.
        boolean isLastPacket = pageData.pageHeight >= maxPacket;
        int end = isLastPacket ? 1 : pageRemain;
        synchronized (DataSend.sendDataLock) {
            // Any nonzero reply is thrown as the fixed code 5642 whatever the reply value, and
            // printState is left unchanged.
            int response = DataSend.sendPageSize(height, pageData.pageWidth, end, marginTop, 0, outputStream, inputStream, printCallback);
            if (response != 0) {
                throw new JCPrinter.PrinterException(5642);
            }
        }
    }

    /**
     * Sets isCallBackRibbonUsed, then does the per-page sequence: check the state, trim blank
     * rows, build packets, send page start and size, send data, and end the page. The state is
     * checked before the first and the last step, and the method returns quietly when printing is
     * stopped.
     */
    @Override
    public void sendPageInfo(PagePrintTask pagePrintTask) {
        isCallBackRibbonUsed = true;
        PageData pageData;
        synchronized (printLock) {
            PrintLog.debug(TAG, "sendPageInfo", "获得printLock锁");
            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug(TAG, "sendPageInfo", "state： " + printState.get());
                return;
            }
            PageData origPageData = (PageData) pagePrintTask.pageData;
            byte[] imgData = origPageData.imgData;
            // Counts blank rows at the head and the tail of the bitmap so that only the inked band
            // is sized and sent.
            int offset = BitmapUtil.getHeadBlankLine(imgData, origPageData.pageWidth);
            int endOffset = BitmapUtil.getTailBlankLine(imgData, origPageData.pageWidth);
            // Example: pageHeight 400 with 20 blank head rows and 30 blank tail rows gives height
            // 350, which also becomes dataHeight.
            int height = origPageData.pageHeight - offset - endOffset;
            PrintLog.debug(TAG, "sendPageInfo", "pageData.pageWidth:" + origPageData.pageWidth + "    dataBlankMarginTop:" + offset + "    dataBlankMarginEnd:" + endOffset);
            //图片剩余的高度
            dataHeight = height;
            int pageHeight = origPageData.pageHeight;
            //整页空白时发送一块空白数据
            if (pageHeight == endOffset) {
                // A tail blank count equal to the full height means every row is blank; a fixed
                // blank block 36 rows high and 30 wide is sent so the printer still gets a page,
                // and offset 0 makes the top margin fall to the 2 mm floor.
                List<List<List<Byte>>> packets = new ArrayList<>();
                height = 36;
                dataHeight = 36;
                List<List<Byte>> pieces = new ArrayList<>();
                offset = 0;
                pieces.add(BitmapUtil.generateBlankLineData(36, (byte) 0x00,(byte)0x00));
                packets.add(pieces);
                pageData = BitmapUtil.getPageData(packets);
                pageData.pageHeight = 36;
                pageData.pageWidth = 30;
            } else {
                // Packets are built from the full, untrimmed image with the print-task check and
                // the dither flag both on.
                pageData = generatePrintData(imgData, origPageData.pageWidth, pageHeight, true, true);
                // The packet height is overwritten with the trimmed height, so the maxPacket test
                // in sendPageSize uses it.
                pageData.pageHeight = height;
            }
            //设置页开始
            sendPageStart();
            //页尺寸
            sendPageSize(pageData, height, Math.max(offset, mm2Pix(2.0)), pagePrintTask.remain);
        }
        //页数据
        sendPrintData(pageData);

        // Page data went out outside printLock, so other code needing that lock can run during the
        // transfer; the state is read again so a job stopped meanwhile gets no page end.
        synchronized (printLock) {
            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug(TAG, "sendPageInfo", "state： " + printState.get());
                return;
            }
            sendEndPage();
        }


    }

    /**
     * Performs one status poll, synchronized on this instance rather than on printLock. It returns
     * true when polling should stop (already stopped, five empty replies, or a reported printer
     * error) and false otherwise, and throws 5644 when progress stalls too long.
     */
    @Override
    public synchronized boolean waitProgress(boolean isDetect) {
        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
            return true;
        }
        PrintLog.debug(TAG, "waitProgress", "开始发送数据a3：" + printState.get());
        //等待打印完成
        byte[] resultArray = DataSend.printWaitPageNumber(outputStream, inputStream);
        // A null reply is handed to handleException without returning, so the code below still
        // runs.
        if (resultArray == null) {
            handleException(new JCPrinter.PrinterException(5632));
        } else if (Arrays.equals(resultArray, new byte[resultArray.length])) {
            emptyCount++;
            PrintLog.debug(TAG, "waitProgress", "emptyCount:" + emptyCount);
            if (emptyCount >= 5) {
                handleException(new JCPrinter.PrinterException(5632));
                return true;
            }
        } else {
            emptyCount = 0;
        }
        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
            return false;
        }
        int startIndex = DataResloveUtil.getByteIndexOf(resultArray, Command.QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3);
        if (startIndex != -1) {
            try {
                // The header bytes are checked again at the found position before the packet is
                // parsed.
                if (resultArray[startIndex] == (byte) 0x55 && resultArray[startIndex + 1] == (byte) 0x55 && resultArray[startIndex + 2] == (byte) 0xB3) {
                    byte packageLength = resultArray[startIndex + 3];
                    // An incomplete packet adds to timeOutCount only in state 1 with detection on,
                    // and returns before the timeout test, so any exception comes on a later poll.
                    if (resultArray[startIndex + packageLength + 5] != (byte) 0xAA || resultArray[startIndex + packageLength + 6] != (byte) 0xAA) {
                        PrintLog.debug(TAG, "waitProgress", "包不完整：" + ByteUtil.toHexLog(resultArray));
                        if (printState.get() == 1 && isDetect) {
                            timeOutCount++;
                        }
                        return false;
                    } else {
                        //备纸剩余数量
                        if (resultArray.length >= startIndex + 10) {
                            // Spare count is big-endian from offsets 8 and 9. Example: 0x00 and
                            // 0x05 give 5.
                            sparePacket = ByteUtil.byte2int(resultArray[startIndex + 8]) << 8;
                            sparePacket = sparePacket + ByteUtil.byte2int(resultArray[startIndex + 9]);
                            PrintLog.debug(TAG, "waitProgress", "sparePacket is " + sparePacket);
                        }
                        if (resultArray.length >= startIndex + 7) {
                            int page = (resultArray[startIndex + 4] << 8) + ByteUtil.byte2int(resultArray[startIndex + 5]);
                            int percent = ByteUtil.byte2int(resultArray[startIndex + 6]);
                            // Any change in page percent or page number counts as progress and
                            // clears the timeout counter.
                            if (percent != lastPagePercent) {
                                lastPagePercent = percent;
                                timeOutCount = 0;
                            }
                            if (page != lastPage) {
                                timeOutCount = 0;
                                PrintLog.info(TAG, "waitProgress", "page:" + page + "   lastPage:" + lastPage + " byte：" + ByteUtil.toHexLog(resultArray));
                                int deltaPage = page - lastPage;
                                lastPage = page;
                                PrintLog.info(TAG, "waitProgress", "   设置lastPage:" + lastPage);
                                if (pagePrintTask != null) {
                                    for (int i = 0; i < deltaPage; i++) {
                                        pagePrintTask.decrease();
                                        mTotalQuantityOfPrints--;
                                        PrintLog.info(TAG, "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        OnPrintProgress onPrintProgress = new OnPrintProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                                        onPrintProgress.waitTime = resolveTime(resultArray, startIndex, packageLength);
                                        onPrintProgress.ribbonUsed = pix2mm(dataHeight);
                                        callbackProgress(onPrintProgress);
                                        //当前任务完成后，打印下一项任务
                                        if (pagePrintTask.isFinish()) {
                                            tasks.remove(pagePrintTask);
                                            if (tasks.size() > 0) {
                                                pagePrintTask = tasks.get(0);
                                            } else {
                                                // With the list empty, pagePrintTask is cleared
                                                // under printLock and tasks is read again, so a task
                                                // added meanwhile becomes current.
                                                synchronized (printLock) {
                                                    if (pagePrintTask != null) {
                                                        pagePrintTask = null;
                                                    }
                                                    if (tasks.size() > 0) {
                                                        pagePrintTask = tasks.get(0);
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                        if (resultArray.length >= (startIndex + 11)) {
                            // Offset 11 is kept as printReplyStatus.
                            printReplyStatus = resultArray[startIndex + 11];
                        }
                        if (resultArray.length >= startIndex + 10) {
                            // The byte is signed, so only 0x01 to 0x7F count as errors; a mapped
                            // code of 0 is reported as 65280.
                            byte errorByte = resultArray[startIndex + 10];
                            if (errorByte > 0) {
                                int errorCode = DataProcess.getCallBackErrorCode(errorByte);
                                handleException(new JCPrinter.PrinterException(errorCode == 0 ? 65280 : errorCode));
                                return true;
                            }
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                //数据包不完整时忽略
            }
        }
        //打印机错误状态
        int index = DataResloveUtil.getByteIndexOf(resultArray, Command.PRINTER_STATUS_ERROR_HEAD);
        // A separate error packet, 55 55 DB, is recognised only with more than index + 4 bytes,
        // and its code is read from offset 4.
        if (index != -1) {
            if (resultArray.length > index + 4) {
                if (resultArray[index] == (byte) 0x55 && resultArray[index + 1] == (byte) 0x55 && resultArray[index + 2] == (byte) 0xDB) {
                    int errorCode = DataProcess.getCallBackErrorCode(resultArray[index + 4]);
                    handleException(new JCPrinter.PrinterException(errorCode == 0 ? 65280 : errorCode));
                    return true;
                }
            }
        }
        // Every poll in state 1 with detection adds one, even a poll that just reset on progress,
        // so the exception comes after maxTimeoutCount + 1 polls without change.
        if (printState.get() == 1 && isDetect) {
            timeOutCount++;
        }
        // This timeout is thrown to the caller rather than passed to handleException.
        if (timeOutCount > maxTimeoutCount) {
            PrintLog.debug(TAG, "waitProgressAlways", "超时抛出异常：");
            throw new JCPrinter.PrinterException(5644);
        }
        return false;
    }


    /**
     * 像素值转换为尺寸值
     *
     * @param distancePix 像素值
     * @return 尺寸值，单位：mm
     */
    public double pix2mm(double distancePix) {
        // Divides by 11.81 and rounds up at two decimals. Example: 350 px gives 29.6359…, returned
        // as 29.64.
        BigDecimal pixTemp = new BigDecimal(distancePix / 11.81);
        return pixTemp.setScale(2, BigDecimal.ROUND_CEILING).doubleValue();

    }

    /**
     * Checks and normalises the "margin" array inside data in place, so the caller's JSON carries
     * the adjusted values; without that key a default is added.
     */
    @Override
    public void setMargin(int rotate, JSONObject data, double dataBlankMarginTop, double dataBlankMarginEnd) throws JSONException {
        int bmpWidth;
        //判断是否有偏移数组
        if (data.has("margin")) {
            //顺时针排序 [上，右，下，左]  单位：mm
            JSONArray marginArray = data.getJSONArray("margin");

            //检查偏移数组是否合格
            if (marginArray.length() != 4) {
                // The array must hold exactly four entries.
                throw new JCPrinter.PrinterException(5376);
            }
            for (int i = 0; i < marginArray.length(); i++) {
                double offsetTemp = marginArray.getDouble(i);
                // A negative entry is rejected with the same code.
                if (offsetTemp < 0) {
                    throw new JCPrinter.PrinterException(5376);
                }
            }
            //验证图片是否裁剪
            bmpWidth = BitmapFileUtils.getTrimming(rotate, mm2Pix(dataBlankMarginTop), mm2Pix(dataBlankMarginEnd), BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES,getPointLimit());
            // For 90 and 270 degrees the two sizes swap before the margin sums are checked.
            if (rotate == 90 || rotate == 270) {
                double temp = dataBlankMarginEnd;
                dataBlankMarginEnd = dataBlankMarginTop;
                dataBlankMarginTop = temp;
            }
            //验证偏移数组中的顶偏移和底偏移 与 数据高度
            if (dataBlankMarginEnd <= (marginArray.getDouble(0) + marginArray.getDouble(2)) || dataBlankMarginTop <= (marginArray.getDouble(1) + marginArray.getDouble(3))) {
                // Each size must be strictly larger than its pair of margins. Example: a size of
                // 30 mm with top 2 and bottom 2 passes, while a size of 4 fails.
                throw new JCPrinter.PrinterException(5376);
            }
            //不裁剪的图片需要判断上下偏移值是否大于等于2，否则改为2
            if (bmpWidth <= 0) {
                // Without trimming, entries 0 and 2 (top and bottom) below 2 are raised to 2;
                // entries 1 and 3 are written back unchanged.
                for (int i = 0; i < marginArray.length(); i++) {
                    double offsetTemp = marginArray.getDouble(i);
                    offsetTemp = offsetTemp < 2 && i % 2 == 0 ? 2 : offsetTemp;
                    marginArray.put(i, offsetTemp);
                }
                return;
            }
            //数组规整，上下偏移至少2mm
            int front = 0;
            // With trimming, the same 2 mm floor is applied to top and bottom, and right and left
            // are rewritten as read, so both branches leave the same values.
            double top = Double.max(marginArray.getDouble(front++), 2);
            double right = marginArray.getDouble(front++);
            double bottom = Double.max(marginArray.getDouble(front++), 2);
            double left = marginArray.getDouble(front);

            marginArray.put(0, top)
                    .put(1, right)
                    .put(2, bottom)
                    .put(3, left);
        } else {
            // The default is [2, 0, 2, 0].
            JSONArray marginArray = new JSONArray();
            // The default margin is in mm, like a caller-supplied array.
            int offsetTemp = 2;
            marginArray.put(offsetTemp)
                    .put(0)
                    .put(offsetTemp)
                    .put(0);
            data.put("margin", marginArray);
        }
    }

}
