/*
 * Drives one printer job over a byte stream: it configures head width, crop side and render
 * multiplier from a ConfigBean, sends each page (size, optional RFID, image data, end page), and
 * polls the printer's status frames. Both waitProgress and pauseWaitPage parse the frame that
 * starts with 0x55 0x55 0xb3. From the page counter in that frame they count down the current
 * PagePrintTask, fire progress callbacks and advance through the shared tasks queue. waitProgress
 * also reads error codes, key presses and timeouts. printState is shared by every method: 0, 3 and
 * 4 end work early, 1 is printing, 7 and 2 are the two pause steps.
 */
package com.melbebex.www.jcprintersdk.printer.printtask;

import android.os.SystemClock;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.ConfigBean;
import com.melbebex.www.jcprintersdk.bean.OnPrintError;
import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintPauseing;
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.bean.OnPrintResume;
import com.melbebex.www.jcprintersdk.bean.SendPageSizeBean;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.DataResloveUtil;

import java.io.IOException;
import java.util.Arrays;

public class ProtocolV5PrinterTask extends ProtocolV4PrinterTask {

    /**
     * Returns the render multiplier set by setConfig: 8 until configured or below 300 dpi,
     * otherwise 11.81.
     */
    @Override
    public float getPrinterMultiple() {
        return multiple;
    }

    // 渲染倍率
    protected float multiple = 8;
    // 保存对应打印机的配置信息
    ConfigBean configBean;

    /**
     * The limit is the configured printerWidth, or 384 until setConfig runs; getImageCropData
     * passes it to BitmapFileUtils.getTrimming.
     */
    @Override
    public int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    private int MAX_LABEL_WIDTH = 384;
    // 切割位置
    protected int cutPosition = BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES;

    /**
     * Reserved length used only when cutType is 2; getImageCropData splits it into two halves.
     */
    protected int cutHeight = 8;

    // 打印质量
    public int quality = 0;

    // 按键状态
    protected int  keyPressStatus = 0;

    /**
     * 判断打印机是否支持碳带
     *
     * @return
     */
    public boolean isSupportCarbon() {
        // True only when printerModel has '1' as its second character.
        if (configBean != null && !TextUtils.isEmpty(configBean.printerModel) && configBean.printerModel.charAt(1) == '1') {
            return true;
        }
        return false;
    }

    public boolean isSupportSuperRfid() {
        // True only when superRfid starts with '1'; this gates RFID writing in sendWriteRFID and
        // RFID parsing in the status frames.
        if (configBean != null && !TextUtils.isEmpty(configBean.superRfid) && configBean.superRfid.charAt(0) == '1') {
            return true;
        }
        return false;
    }

    /**
     * 设置打印配置 这里会保存对应打印机的打印头尺寸、打印位置是左右还是双向、打印精度
     *
     * @param configBean
     */
    public void setConfig(ConfigBean configBean) {
        // configBean must be non-null. printerPosition 1, 2 and 3 map to left, both sides and
        // right; any other value is stored as given.
        MAX_LABEL_WIDTH = configBean.printerWidth;
        cutPosition = configBean.printerPosition;
        if (cutPosition == 1) {
            cutPosition = BitmapFileUtils.CUTTING_POSITION_LEFT;
        } else if (cutPosition == 2) {
            cutPosition = BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES;
        } else if (cutPosition == 3) {
            cutPosition = BitmapFileUtils.CUTTING_POSITION_RIGHT;
        }
        this.configBean = configBean;
        // For example, 203 dpi gives 8 and 300 dpi gives 11.81.
        if (configBean.printerDpi < 300) {
            this.multiple = 8;
        } else {
            this.multiple = 11.81f;
        }
    }

    @Override
    public boolean waitProgress(boolean runImm) {
        // Returns true to stop waiting (job not running, error reported, or too many empty
        // replies) and false to poll again; it throws once timeOutCount passes maxTimeoutCount.
        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
            return true;
        }
        PrintLog.debug("ProtocolV4PrinterTask", "waitProgress", "开始发送数据a3");
        // One blocking status poll; the reply may hold a progress frame, an error frame, or all
        // zeros.
        byte[] result = DataSend.printWaitPageNumber(outputStream, inputStream);
        if (result == null) {
            handleException(new JCPrinter.PrinterException(5632));
        } else if (Arrays.equals(result, new byte[result.length])) {

            // Only consecutive all-zero replies count, since any other reply resets emptyCount;
            // the fifth one in a row ends the job.
            emptyCount++;
            PrintLog.debug("ProtocolV4PrinterTask", "waitProgress", "emptyCount:" + emptyCount);
            if (emptyCount >= 5) { // 因为多次返回都是空包，所以直接抛出异常
                handleException(new JCPrinter.PrinterException(5632));
                return true;
            }
        } else {
            emptyCount = 0;
        }

        // The state is read again after the poll, because it may have changed while the call
        // blocked.
        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
            return true;
        }

        // 查看是否有0xb3报文
            int j = DataResloveUtil.getByteIndexOf(result, Command.QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3);

            // Frame layout as read below: length at j+3, page number at j+4..j+5, page percent at
            // j+6, spare packets at j+8..j+9, error at j+10, reply status at j+11, RFID length at
            // j+12, RFID bytes from j+13, then the 0xaa 0xaa tail.
            if (j != -1) {
                try {
                    // 两个 0x55 0x55 0xb3
                    if (result[j] == (byte) 0x55 && result[j + 1] == (byte) 0x55 && result[j + 2] == (byte) 0xb3) {
                        // The tail sits at j+length+5 and j+length+6; with length 8 it must be at
                        // j+13 and j+14.
                        byte length = result[j + 3];

                        // 是否包含包尾
                        if (result[j + length + 5] != (byte) 0xaa || result[j + length + 6] != (byte) 0xaa) {
                            // A cut-off frame is treated like a poll with no progress, so it still
                            // counts toward the timeout.
                            PrintLog.debug("ProtocolV4PrinterTask", "waitProgress", "包不完整：" + ByteUtil.toHexLog(result));
                            // 计入超时次数
                             if (printState.get() == 1 && runImm) {
                                timeOutCount++;
                            }
                            return false;
                        }

                        if (result.length >= j + 10) {
                            // Big-endian 16-bit count; bytes 0x01 0x20 give 288.
                            sparePacket = ByteUtil.byte2int(result[j + 8]) << 8; // 高位字节
                            sparePacket += ByteUtil.byte2int(result[j + 9]); // 低位字节
                            PrintLog.debug("ProtocolV4PrinterTask", "waitProgress", "sparePacket is " + sparePacket);
                        }

                        // 每打印一页返回进度
                        int page = 0;
                        // Holds the RFID length so that the key-status offset further down can
                        // skip past the RFID bytes.
                        byte len = 0;
                        if (result.length >= j + 7) {
                            // The printer reports a running page count, not a per-page event, so
                            // progress comes from the difference to lastPage.
                            int newPage = (result[j + 4] << 8) + ByteUtil.byte2int(result[j + 5]);
                            int pagePercent = ByteUtil.byte2int(result[j + 6]); // 打印页面的百分比

                            int value = pagePercent;

                            // Any change in page percent proves the printer is alive and clears
                            // the timeout count.
                            if (value != lastPagePercent) {
                                lastPagePercent = value;
                                timeOutCount = 0;
                            }

                            if (newPage != lastPage) {
                                timeOutCount = 0;
                                PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "page:" + newPage + "   lastPage:" + lastPage + " byte：" + ByteUtil.toHexLog(result));
                                // For example, lastPage 3 and newPage 5 give page 2, so the loop
                                // below counts down the task twice and fires two progress
                                // callbacks.
                                page = newPage - lastPage;
                                lastPage = newPage;
                                PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "   设置lastPage:" + lastPage);
                                if (null != pagePrintTask) { // 找到当前任务
                                    // Each printed page lowers both the task's remaining count and
                                    // the job-wide mTotalQuantityOfPrints before the callback
                                    // reads the indexes.
                                    for (int k = 0; k < page; k++) {
                                        pagePrintTask.decrease();
                                        // 更新剩余打印数量
                                        mTotalQuantityOfPrints--;
                                        PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                                        SystemClock.sleep(10);
                                        OnPrintProgress onPrintProgress = new OnPrintProgress();
                                        // 增加RFID读取返回，长度大于8才有
                                        if (isSupportSuperRfid() && length > 8) {
                                            // The RFID length byte is at j+12, and the RFID bytes
                                            // follow from j+13; they are read only if the whole
                                            // run fits in the reply.
                                            len = result[j + 4 + 8];
                                            // 获取 RFID信息
                                            if (len > 0 && result.length > j + 4 + 9 + len) {
                                                byte[] secondByte = Arrays.copyOfRange(result, j + 4 + 9, j + 4 + 9
                                                        + len);
                                                String rfid = (ByteUtil.convertRFIDBytesToString(secondByte));
                                                PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "   rfids:" + rfid);
                                                if (!TextUtils.isEmpty(rfid)) {
                                                    onPrintProgress.rfid = rfid;
                                                }
                                            }
                                        }
                                        // resolveTime is given the frame start and the declared
                                        // length.
                                        onPrintProgress.waitTime = resolveTime(result, j, length);
                                        if (isSupportCarbon()) {
                                            PageData pageData = (PageData) pagePrintTask.pageData;
                                            // Ribbon used per page is the canvas side along the
                                            // feed: canvasWidth when the page is rotated 90 or
                                            // 270, otherwise canvasHeight.
                                            double lng = (pageData.rotation == 90 || pageData.rotation == 270) ? pageData.canvasWidth : pageData.canvasHeight;
                                            onPrintProgress.ribbonUsed = lng;
                                        }
                                        onPrintProgress.pageIndex = pagePrintTask.getPageIndex();
                                        onPrintProgress.quantityIndex = pagePrintTask.getQuantityProgress();
                                        callbackProgress(onPrintProgress);
                                        // A finished task leaves the queue, and the next one in
                                        // the queue becomes current.
                                        if (pagePrintTask.isFinish()) {
                                            // 出队
                                            tasks.remove(pagePrintTask);
                                            if (tasks.size() > 0) {
                                                pagePrintTask = tasks.get(0);
                                            } else {
                                                // When the queue looks empty, it is checked again
                                                // under printLock, so a task queued at that moment
                                                // still becomes current.
                                                synchronized (printLock) {
                                                    if (null != pagePrintTask) {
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

                        // The reply status is stored even without key data, because
                        // resolveInputPause reads it to pick its branch.
                        if (result.length >= j + 11) {
                            int printReplyStatusTemp = result[j + 11];
                            printReplyStatus = printReplyStatusTemp;
                            // The key status byte is present only when the declared length is
                            // longer than 10 plus the RFID bytes; with no RFID, length must be at
                            // least 11.
                            if (length > len + 10) {
                                // 包含按键状态
                                resolveInputPause(0, result, j, len);
                            }
                        }



                        if (result.length >= j + 10) {
                            // A positive error byte is mapped to a callback code; when the mapping
                            // gives 0, the generic 65280 is reported instead.
                            byte b = result[j + 10];// 获取错误码
                            // 有error记录则退出工作
                            if (b > 0) {
                                // 转换为回调错误码
                                int errorCode = DataProcess.getCallBackErrorCode(b);
                                handleException(new JCPrinter.PrinterException(errorCode != 0 ? errorCode : 65280));
                                return true;
                            }
                        }

                    }

                } catch (IndexOutOfBoundsException e) {
                    // 数据不完整时忽略
                }
            }

        // 检查打印机故障报文
        int i = DataResloveUtil.getByteIndexOf(result, Command.PRINTER_STATUS_ERROR_HEAD);
        // The separate 0x55 0x55 0xdb frame carries its error code at offset 4 and is checked even
        // when no progress frame was found.
        if (i != -1 && result.length > i + 4) {
            // 两个 0x55 0x55 0xdb
            if (result[i] == (byte) 0x55 && result[i + 1] == (byte) 0x55 && result[i + 2] == (byte) 0xdb) {
                int errorCode = DataProcess.getCallBackErrorCode(result[i + 4]);
                handleException(new JCPrinter.PrinterException(errorCode != 0 ? errorCode : 65280));
                return true;
            }
        }

        // 正常打印中计入超时次数
        if (printState.get() == 1 && runImm) {
            // Only polls made while printing (state 1) with runImm set count toward the timeout.
            timeOutCount++;
        }

        if (timeOutCount > maxTimeoutCount) {
                PrintLog.debug("ProtocolV4PrinterTask", "waitProgressAlways", "超时抛出异常：");
                // With the count reset on each page or percent change, this fires after more than
                // maxTimeoutCount polls with no progress.
                throw new JCPrinter.PrinterException(5644);
        }
        return false;
    }

    /**
     * 暂停或恢复打印（包含按键操作）
     * @param pageIndex
     * @param result
     * @param j
     * @param len
     */
    public void resolveInputPause(int pageIndex, byte[] result, int j, int len) {
        // 状态字节位于RFID数据之后
        int statusPos = j + (pageIndex + 11) + 1 + len + 2;
        // With pageIndex 0 the position is j + len + 14; for example, no RFID puts it at j+14, and
        // four RFID bytes put it at j+18.
        byte status = result[statusPos];
        PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "   回调status：" + status + "          keyPressStatus:" + this.keyPressStatus + "     printReplyStatus:" + this.printReplyStatus + "     rfidLength:" + len + "     " + statusPos);
        // Each branch makes at most one state change and fires one callback, then returns.
        if (this.printReplyStatus != 0x02) {
            int keyPressStatus = this.keyPressStatus;
            // Status 1 means the key is pressed; it moves the job to state 7 and sends
            // OnPrintPauseing, but only on the first press while keyPressStatus is not yet 1.
            if (keyPressStatus != 0x01 && status == 0x01) {
                // 按键按下，进入暂停中
                this.keyPressStatus = 0x01;
                printState.set(7);
                PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "   回调暂停中：" + status);
                printCallback.sdkCallback(new OnPrintPauseing(2));
                return;
            }
            // A key release resumes only when the job is neither pausing nor already printing.
            if (keyPressStatus != 0x02 && status == 0x02 && printState.get() != 7 && printState.get() != 1) {
                // 按键释放，恢复打印
                this.keyPressStatus = 0x00;
                printState.set(1);
                PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "   回调恢复：" + status);
                printCallback.sdkCallback(new OnPrintResume(true));
                return;
            }
        } else {
            // Reply status 2 moves the pause forward: state 7 becomes 2, and then a release
            // (status 2) returns the job to printing.
            if (printState.get() == 7) {
                // 暂停中转为暂停
                printState.set(2);
                PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "   回调暂停" + status);
                printCallback.sdkCallback(new OnPrintPause(true));
                return;
            }
            if (printState.get() == 2 && status == 0x02) {
                // 暂停后，按键释放 恢复
                this.keyPressStatus = 0;
                printState.set(1);
                PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "   回调恢复" + status);
                printCallback.sdkCallback(new OnPrintResume(true));
                return;
            }
            // A key press that arrives with reply status 2 while still printing goes straight to
            // the full pause.
            if (printState.get() == 1 && status == 0x01) {
                // 暂停和按键一起 打印机暂停
                printState.set(2);
                PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "   暂停和按键一起暂停，回调暂停" + status);
                printCallback.sdkCallback(new OnPrintPause(true));
            }
        }

    }

    /**
     * Returns true when the end-of-job check returns 0; any other result reports error 5632 with
     * printState 3 to the callback, if one is set, and returns false.
     */
    @Override
    public boolean sendEndJob() {
        {
            PrintLog.debug(ProtocolV5PrinterTask.class.getSimpleName(), "sendEndJob", "begin");
            try {
                if (DataCheck.checkEndJob(30, outputStream, inputStream) == 0) {
                    return true;
                }
                // The error is only reported here; the method does not change printState.
                if (printCallback != null) {
                    OnPrintError onPrintError = new OnPrintError();
                    onPrintError.errorCode = 5632;
                    onPrintError.printState = 3;
                    printCallback.sdkCallback(onPrintError);
                }
            } finally {
                PrintLog.debug(ProtocolV5PrinterTask.class.getSimpleName(), "sendEndJob", "end");
            }
        }
        return false;

    }
    /**
     * Returns four values: the first and third are each half of the reserved bottom length, and
     * the second and fourth hold the side trim.
     */
    @Override
    public int[] getImageCropData(int cutType, int rotation, double width, double height) {

        // 计算需要裁剪的宽度
        int remainCut = BitmapFileUtils.getTrimming(rotation, (int) width, (int) height, cutPosition, getPointLimit());

        // For example, cutType 2 with cutHeight 8 reserves 8, so the first and third entries are 4
        // each.
        int reservedLen = getBottomCuttingDistance(cutType);

        // For a page rotated 90 or 270 the reserved length is checked against the width; otherwise
        // it is checked against the height.
        if((rotation == 90 || rotation == 270)){
            if(width < reservedLen){
                throw new JCPrinter.PrinterException(6148);
            }
        }else if(height < reservedLen){
            throw new JCPrinter.PrinterException(6145);
        }

        // Right cutting puts the trim only in the second entry, left cutting only in the fourth,
        // and both sides (or any other position) in both.
        if (remainCut > 0) {
            if (cutPosition == BitmapFileUtils.CUTTING_POSITION_RIGHT) {
                return new int[]{reservedLen / 2, remainCut, reservedLen / 2, 0};
            } else if (cutPosition == BitmapFileUtils.CUTTING_POSITION_LEFT) {
                return new int[]{reservedLen / 2, 0, reservedLen / 2, remainCut};
            }
            return new int[]{reservedLen / 2, remainCut, reservedLen / 2, remainCut};
        } else {
            return new int[]{reservedLen / 2, 0, reservedLen / 2, 0};
        }
    }

    /**
     * Returns cutHeight for type 2 and 0 for every other cut type.
     */
    public int getBottomCuttingDistance(int cutType) {
        // 类型2需要预留底部切割距离
        if (cutType == 2) {
            return cutHeight;
        }
        return 0;
    }

    /**
     * Changing this affects the next getImageCropData call and its minimum page-size checks.
     */
    public void setCutHeight(int cutHeight) {
        this.cutHeight = cutHeight;
    }

    /**
     * This value is passed to the start instruction in sendPrintStart.
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * The order is fixed: page size and optional RFID, then image data, then end page. The first
     * and last steps run under printLock.
     */
    @Override
    public void sendPageInfo(PagePrintTask pagePrintTask) {
        // The flag is cleared first and set only after the end page goes out, so a page stopped
        // partway leaves it false.
        isThreadWaitPage = false;
        // 同步发送纸张大小
        synchronized (printLock) {
            PrintLog.debug("ProtocolV4PrinterTask", "sendPageInfo", "获得printLock锁");
            // States 0, 3 and 4 abandon the page before anything is sent.
            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug("ProtocolV4PrinterTask", "sendPageInfo", "state： " + printState.get());
                return;
            }
            // The page size must go out before the RFID and image data for the same page.
            sendPageSize(pagePrintTask);
            // 发送RFID
            if (!TextUtils.isEmpty(pagePrintTask.rfid)) {
                sendWriteRFID(pagePrintTask.rfid);
            }

        }
        // 发送打印数据
        sendPrintData((PageData) pagePrintTask.pageData);
        // The state is checked again after the image data is sent, because it may have stopped
        // while the data was being sent.
        synchronized (printLock) {
            // 锁内再次判断状态
            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug("ProtocolV4PrinterTask", "sendPageInfo", "state： " + printState.get());
                return;
            }
            sendEndPage();
            // 标记等待页面打印
            isThreadWaitPage = true;
        }
    }

    /**
     * 发送纸张大小
     *
     * @param pagePrintTask
     */
    @Override
    public void sendPageSize(PagePrintTask pagePrintTask) {
        // Pages at least maxPacket tall are sent with a remaining count of 1 instead of the task's
        // own count.
        PageData pageData = (PageData) pagePrintTask.pageData;
        int nRemain = pagePrintTask.remain;
        if (pageData.pageHeight >= maxPacket) {
            nRemain = 1;
        }
        // Holding sendDataLock keeps this request and its reply from mixing with pauseWaitPage's
        // status poll.
        synchronized (DataSend.sendDataLock) {
            int sendPageSize = DataSend.sendPageSize(new SendPageSizeBean(pageData.pageHeight, pageData.pageWidth, nRemain, 0, pageData.cutType, 0, 0), outputStream,
                    inputStream, printCallback);
            // Any nonzero reply to the page size request ends the page with error 5642.
            if (sendPageSize != 0){
                throw new JCPrinter.PrinterException(5642);
            }
        }
    }

    /**
     * 写rfid
     *
     * @param rfid
     */
    private void sendWriteRFID(String rfid) {
        PrintLog.debug("ProtocolV4PrinterTask", "sendWriteRFID", rfid);
        try {
            // Printers without super RFID skip the write and log failure.
            if (isSupportSuperRfid()) {
                byte[] rfidStrByte = ByteUtil.convertRFIDStringToBytes(rfid);
                int ret = DataSend.sendWriteRFID(rfidStrByte, outputStream, inputStream, printCallback);
                // 返回-3的话，需要抛出RFID异常
                if (ret == -3) {
                    // This exception is unchecked, so the IOException catch below does not stop
                    // it.
                    throw new JCPrinter.PrinterException(5120);
                } else if (ret == 0) {
                    PrintLog.debug("ProtocolV4PrinterTask", "sendWriteRFID", "success");
                    return;
                }
            }
        } catch (IOException e) {

        }
        // Reached for an unsupported printer, an unexpected return code, or an IOException; none
        // of them stops the job.
        PrintLog.debug("ProtocolV4PrinterTask", "sendWriteRFID", "fail");
    }

    /**
     * 发送开始打印
     */
    @Override
    public void sendPrintStart() {
        // The start instruction is sent only when the job is not already printing, and that also
        // clears any remembered key press.
        if(printState.get() != 1){
            this.keyPressStatus = 0;
            // The instruction carries the job-wide remaining count, the page color and the quality
            // set earlier.
            int i = DataSend.printStartInstructionSendV5(outputStream, inputStream, mTotalQuantityOfPrints, pageColor, quality,false);
            if (i != 0) {
                throw new JCPrinter.PrinterException(2306);
            }
        }
        PrintLog.info("ProtocolV4PrinterTask", "sendPrintStart", "设置为PRINT_STATE_START");
        // The state is set to printing after every call, including calls that send nothing.
        printState.set(1);
    }

    /**
     * Applies progress from one status poll while the job is paused. It parses the same frame as
     * waitProgress but leaves out error codes, key status and timeouts.
     */
    @Override
    public void pauseWaitPage() {
        // With no current task there is nothing to count down, so no poll is made.
        if(null == pagePrintTask){
            return;
        }
        // The poll runs under sendDataLock, so it cannot mix with a page size request.
        synchronized (DataSend.sendDataLock) {
            byte[] result = DataSend.printWaitPageNumber(outputStream, inputStream);
            int j = DataResloveUtil.getByteIndexOf(result, Command.QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3);
            if (j == -1) {
                return;
            }
            try {
                // At least the two page-number bytes at j+4 and j+5 must be present.
                if (result.length < j + 6) {
                    return;
                }
                int newPage = (result[j + 4] << 8) + ByteUtil.byte2int(result[j + 5]);
                final byte dataLength = result[j + 3];
                // 是否包含包尾
                if (result[j + dataLength + 5] != (byte) 0xaa || result[j + dataLength + 6] != (byte) 0xaa) {
                    // A frame with no valid tail is dropped without counting toward anything.
                    return;
                }

                // An unchanged page counter means no page finished during the pause.
                if (newPage == lastPage) {
                    return;
                }

                PrintLog.info("ProtocolV4PrinterTask", "pauseWaitPage", "page:" + newPage + "   lastPage:" + lastPage + " byte：" + ByteUtil.toHexLog(result));
                byte len = 0;
                // The same counting as in waitProgress applies: lastPage 7 and newPage 8 give one
                // countdown and one callback.
                int page = newPage - lastPage;
                lastPage = newPage;
                PrintLog.info("ProtocolV4PrinterTask", "pauseWaitPage", "   设置lastPage:" + lastPage);
                // The loop can end early when the last queued task finishes.
                for (int k = 0; k < page; k++) {
                    pagePrintTask.decrease();
                    // 更新剩余打印数量
                    mTotalQuantityOfPrints--;
                    PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                    SystemClock.sleep(10);
                    OnPrintProgress onPrintProgress = new OnPrintProgress();
                    // 增加RFID读取返回
                    if (isSupportSuperRfid() && dataLength > 8) {
                        len = result[j + 4 + 8];
                        // 获取 RFID信息
                        if (len > 0 && result.length > j + 4 + 9 + len) {
                            byte[] secondByte = Arrays.copyOfRange(result, j + 4 + 9, j + 4 + 9 + len);
                            String rfid = (ByteUtil.convertRFIDBytesToString(secondByte));
                            PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "   rfids:" + rfid);
                            if (!TextUtils.isEmpty(rfid)) {
                                onPrintProgress.rfid = rfid;
                            }
                        }
                    }
                    onPrintProgress.waitTime = resolveTime(result, j, dataLength);
                    onPrintProgress.pageIndex = pagePrintTask.getPageIndex();
                    onPrintProgress.quantityIndex = pagePrintTask.getQuantityProgress();
                    if (isSupportCarbon()) {
                        PageData pageData = (PageData) pagePrintTask.pageData;
                        double lng = (pageData.rotation == 90 || pageData.rotation == 270) ? pageData.canvasWidth : pageData.canvasHeight;
                        onPrintProgress.ribbonUsed = lng;
                    }

                    callbackProgress(onPrintProgress);
                    // A finished task leaves the queue. Unlike waitProgress, an empty queue is not
                    // checked again under printLock.
                    if (pagePrintTask.isFinish()) {
                        // 出队
                        tasks.remove(pagePrintTask);
                        // As in waitProgress, an emptied queue leaves pagePrintTask null until
                        // sendPageData sets a new one.
                        if (tasks.size() > 0) {
                            pagePrintTask = tasks.get(0);
                        } else {
                            // Breaking here stops the loop before it counts against a null task,
                            // even if the page difference was larger.
                            pagePrintTask = null;
                            break;
                        }
                    }
                }

            } catch (IndexOutOfBoundsException e) {
                // 数据不完整时忽略
            }
        }
    }
}
