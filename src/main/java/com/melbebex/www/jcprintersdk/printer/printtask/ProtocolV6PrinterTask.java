/*
 * Sends each page to the printer in one of three ways: as raw line blocks, as only the lines that
 * changed since the previous page, or as Minilzo-compressed chunks. It also reads the printer's
 * compressed status replies to track free buffer packets, printed pages, pause state and errors.
 * diffData stores each page as the reference for the next one and may attach diffData to it.
 * sendPageSize then sets isSendAll, and sendPrintData reads that flag to choose its path. Before
 * each packet, waitPacket, pauseWait and isCancel block until the printer has room, is not paused
 * and the job is still live. waitProgressCompress turns replies into page callbacks and task
 * removal.
 */
package com.melbebex.www.jcprintersdk.printer.printtask;

import android.os.SystemClock;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.ImageParam;
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.bean.PressBean;
import com.melbebex.www.jcprintersdk.bean.SendPageSizeBean;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.BitmapUtil;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapMoreColorUtil;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.DataResloveUtil;
import com.melbebex.www.jcprintersdk.util.ImageCompressUtil;
import com.ixlebex.printsdk.minilzo.Minilzo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Describe: 打印指令协议第六版任务实现类
 */
public class ProtocolV6PrinterTask extends ProtocolV5PrinterTask {

    public static final String TAG = "ProtocolV6PrinterTask";
    /**
     * Page last passed to diffData, against which the next page of equal size is diffed; startJob
     * clears it so a new job never diffs against an old page.
     */
    protected PageData comparePageData;
    /**
     * Set true at the start of each sendPrintData call and false after each packet is sent.
     */
    private boolean isPageFirstPacket = true;
    /**
     * When zero, waitProgress, pauseWaitPage and resolveTime take the non-compressed reply
     * handling. This field is separate from configBean.maxCompress, which sizes compressed chunks.
     */
    public long maxCompress = 0;
    /**
     * Written by sendPageSize and read by the following sendPrintData: true sends the page's full
     * blocks, false sends only its diffData.
     */
    boolean isSendAll = true;

    @Override
    public void sendPageSize(PagePrintTask task) {
        PageData pageData = (PageData) task.pageData;
        int pageHeight = pageData.pageHeight;
        // Pages at least maxPacket lines tall are announced one copy at a time, while shorter
        // pages announce all remaining copies at once. For example, with maxPacket 100, a 240-line
        // page gives 1, and a 50-line page with remain 3 gives 3.
        int copiesCount = pageHeight >= maxPacket ? 1 : task.remain;
        // A partial send needs four things: the job's first packet has gone, the page fits in
        // maxPacket, and diffData was built with a known total length.
        if (!isFirstPacket && pageHeight < maxPacket && pageData.diffDataAllLength != -1 && pageData.diffData != null) {
            isSendAll = false;
        } else {
            isSendAll = true;
        }
        synchronized (DataSend.sendDataLock) {
            int diff = 0;
            // The diff flag is only non-zero when image compression is off and partial sending is
            // on: 1 announces a full page and 2 a diff page.
            if (configBean.supportImageCompress.charAt(0) == '0' && configBean.partSupport.charAt(0) == '1') {
                diff = isSendAll ? 1 : 2;
            }
            // The final argument carries the diff byte total only for a partial send; a full send
            // passes 0.
            SendPageSizeBean bean = new SendPageSizeBean(pageData.pageHeight, pageData.pageWidth, copiesCount, 0, pageData.cutType, diff, isSendAll ? 0 : pageData.diffDataAllLength);
            bean.serialNumber = task.serialNumber;
            // Any non-zero result from the page-size exchange aborts the page with code 5642.
            if (DataSend.sendPageSize(bean, outputStream, inputStream, printCallback) != 0) {
                throw new JCPrinter.PrinterException(5642);
            }
        }
    }

    @Override
    public void sendPrintData(final PageData datas) {
        // Refreshes printer state first, then waitPacket(1) waits for at least one free packet, or
        // lets the job's first packet through, before anything is written.
        waitProgress(true);
        isPageFirstPacket = true;
        waitPacket(1);
        pauseWait();

        if (isCancel()) {
            return;
        }
        // Image compression takes precedence over both the full and the diff path and uses
        // maxImageCompress as its chunk ceiling; a zero ceiling is rejected with 1537.
        if (isSupportImageCompress()) {
            if (configBean.maxImageCompress == 0) {
                throw new JCPrinter.PrinterException(1537);
            }
            sendCompressData(datas, configBean.maxImageCompress, false);
        } else if (isSendAll) {
            if (isSupportCommandCompress()) {
                if (configBean.maxCompress == 0) {
                    throw new JCPrinter.PrinterException(1537);
                }
                sendCompressData(datas, configBean.maxCompress, false);
            } else {
                int pageHeight = datas.pageHeight;
                PrintLog.debug(TAG, "sendPrintData", "pageHeight is " + pageHeight);
                PageData.BlockData[] blocks = datas.blocks;
                int currentPacket = 1;
                for (PageData.BlockData data : blocks) {
                    // Cleared before each wait so that only pauseWait marks the thread as waiting.
                    isThreadWaitPage = false;
                    //包计数
                    waitPacket(data.lines.length);
                    pauseWait();
                    if (isCancel()) {
                        return;
                    }

                    synchronized (DataSend.sendDataLock) {
                        try {
                            PrintLog.debug(TAG, "sendPrintData", "生成包数据前： ");
                            // end is the last page line this block reaches. For example, with
                            // packetSize 50, the third block gives 150; a page shorter than one
                            // packet uses its own height.
                            int end = packetSize * currentPacket;
                            if (pageHeight < packetSize) {
                                end = datas.pageHeight;
                            }
                            int size = this.sendDecompressData(data, end);
                            // Free space is reduced locally by one packet so the next waitPacket
                            // call does not over-send before the printer's next reply updates
                            // sparePacket.
                            sparePacket = sparePacket - packetSize;
                            PrintLog.debug(TAG, "sendPrintData", "sparePacket is " + sparePacket + " packetsize:" + packetSize + "   maxPacket:" + maxPacket);

                            // pageHeight shrinks by one packet only when checkLine reports 1,
                            // which affects the short-page test on the next block.
                            if (size == 1) {
                                pageHeight -= packetSize;
                            }
                        } catch (IOException e) {
                            // An IOException is printed and ends the page with an error.
                            e.printStackTrace();
                            throw new JCPrinter.PrinterException(5632);
                        }
                    }
                    isPageFirstPacket = false;
                    currentPacket++;
                }
            }
        } else {
            // The diff path sends diffData instead of blocks, either compressed or raw.
            if (isSupportCommandCompress()) {
                sendCompressData(datas, configBean.maxCompress, true);
            } else {
                try {
                    PageData.BlockData[] diffData = datas.diffData;
                    int start = 0;
                    for (PageData.BlockData data1 : diffData) {
                        // start is the running line total across diff blocks. For example,
                        // lineCounts 10 and 25 pass 10 and then 35 to sendDecompressData.
                        start += data1.lineCount;
                        PrintLog.debug(TAG, "sendPrintData", "diffSize is " + start);
                        isThreadWaitPage = false;
                        // waitPacket returns true only when the job is cancelled, so either
                        // condition ends the page.
                        if (waitPacket(data1.lineCount) || isCancel()) {
                            return;
                        }
                        pauseWait();
                        if (isCancel()) {
                            return;
                        }
                        //包计数
                        synchronized (DataSend.sendDataLock) {
                            this.sendDecompressData(data1, start);
                            sparePacket = sparePacket - packetSize;
                        }
                        isPageFirstPacket = false;
                    }
                } catch (IOException e) {
                    throw new JCPrinter.PrinterException(5632);
                }
            }
        }
    }


    private boolean isCancel() {
        // The job counts as cancelled in print states 0, 3 or 4, or once no prints remain; each
        // loop that sends data checks this before writing.
        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4 || mTotalQuantityOfPrints == 0) {
            PrintLog.debug(TAG, "isCancel", "state： " + printState.get() + "  totalQuantity:" + mTotalQuantityOfPrints);
            return true;
        }
        return false;
    }

    /**
     * 暂停状态下等待恢复
     */
    private void pauseWait() {
        // The loop spins only while the printer reply status and the print state are both 2 and
        // prints remain. Each round sleeps 100 ms and then waits up to 5 ms on printLock, so a
        // notify can end the wait early.
        while (printReplyStatus == 2 && printState.get() == 2 && mTotalQuantityOfPrints != 0) {
            try {
                Thread.sleep(100);
                synchronized (printLock) {
                    printLock.wait(5);
                }
                // Marks the sending thread as parked in a pause; it is cleared again once the loop
                // exits.
                isThreadWaitPage = true;
            } catch (InterruptedException e) {
                // An interrupt is only printed; the loop re-checks its condition and keeps
                // waiting.
                e.printStackTrace();
            }
            PrintLog.debug(TAG, "sendPrintData", "暂停等待中： " + printState.get());
        }
        isThreadWaitPage = false;
    }

    /**
     * 是否支持命令压缩
     */
    public boolean isSupportCommandCompress() {
        // A positive configBean.maxCompress both enables command compression and sets the raw
        // chunk ceiling that sendCompressData uses.
        return configBean.maxCompress > 0;
    }

    /**
     * 是否支持图片压缩
     */
    public boolean isSupportImageCompress() {
        // Only a leading '1' enables image compression; an empty setting reads as unsupported.
        return !configBean.supportImageCompress.isEmpty() && configBean.supportImageCompress.charAt(0) == '1';
    }

    public boolean isSupportPart() {
        // Uses the same rule as image compression: only a non-empty setting starting with '1'
        // counts.
        return !configBean.partSupport.isEmpty() && configBean.partSupport.charAt(0) == '1';
    }

    /**
     * 压缩发送数据
     */
    private void sendCompressData(final PageData data, long maxCompress, boolean isDiff) {
        // point legth 压缩后长度预测
        long maxSize = maxCompress - (67 + (int) Math.ceil(maxCompress / 16F));
        // Holds the raw bytes of the chunk being built; it is replaced each time a chunk is
        // closed.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        List<PressBean> pressBeans = new ArrayList<>();
        int size = 0;
        boolean isCommand = false;
        try {
            //图片压缩就不做增量压缩了
            if (configBean.supportImageCompress.charAt(0) == '1' && data.imageLineData.length > 0) {
                // Image path: whole image rows are appended until the next row would push the
                // chunk past maxSize. The chunk is then closed, and its number is its row count
                // capped at maxPacket.
                size = 0;
                int count = 0;
                for (int j = 0; j < data.imageLineData.length; j++) {
                    byte[] imgLine = data.imageLineData[j];
                    if (size + imgLine.length > maxSize) {
                        PressBean beans = new PressBean();
                        beans.data = outputStream.toByteArray();
                        beans.number = Math.min(maxPacket, count);
                        pressBeans.add(beans);
                        outputStream.close();
                        outputStream = new ByteArrayOutputStream();
                        size = 0;
                        count = 0;
                    }
                    outputStream.write(imgLine);
                    size += imgLine.length;
                    count++;
                    // The last row always closes the final chunk, so every image row lands in
                    // exactly one chunk.
                    if (j == data.imageLineData.length - 1) {
                        PressBean beans = new PressBean();
                        beans.data = outputStream.toByteArray();
                        beans.number = Math.min(maxPacket, count);
                        pressBeans.add(beans);
                        outputStream = new ByteArrayOutputStream();
                    }
                }
            } else {
                // Command path: lines from blocks, or from diffData when isDiff is set, are packed
                // the same way. A chunk is closed before the line that would overflow it, and that
                // line starts the next chunk.
                isCommand = true;
                size = 0;
                int count = 0;
                PageData.BlockData[] data1 = data.blocks;
                if (isDiff) {
                    data1 = data.diffData;
                }
                for (int j = 0; j < data1.length; j++) {
                    PageData.BlockData data2 = data1[j];
                    for (PageData.LineData line : data2.lines) {
                        if (size + line.data.length > maxSize) {
                            PressBean beans = new PressBean();
                            beans.data = outputStream.toByteArray();
                            beans.number = Math.min(maxPacket, count);
                            pressBeans.add(beans);
                            outputStream = new ByteArrayOutputStream();
                            outputStream.write(line.data);
                            // In diff data, each line contributes getRepeatCount of its bytes to
                            // the packet count rather than 1, so number can exceed the line count
                            // before the maxPacket cap.
                            count = isDiff ? BitmapUtil.getRepeatCount(line.data) : 1;
                            size = line.data.length;
                        } else {
                            outputStream.write(line.data);
                            count = isDiff ? count + BitmapUtil.getRepeatCount(line.data) : count + 1;
                            size += line.data.length;
                        }
                    }
                    // The final command chunk is added only if it holds bytes, so an empty
                    // trailing chunk is never sent.
                    if (j == data1.length - 1) {
                        PressBean beans1 = new PressBean();
                        beans1.data = outputStream.toByteArray();
                        beans1.number = Math.min(maxPacket, count);
                        if (beans1.data.length > 0) {
                            pressBeans.add(beans1);
                        }
                    }
                }
            }
            outputStream.close();
        } catch (IOException e) {

        }
        for (int i = 0; i < pressBeans.size(); i++) {
            // Each chunk is compressed just before sending, and its list index i is passed to the
            // packet builder and later to waitProgressCompress as the page argument.
            byte[] press = Minilzo.compress(pressBeans.get(i).data, pressBeans.get(i).data.length);
            isThreadWaitPage = false;
            //包计数
            if (waitPacket((int) pressBeans.get(i).number) || isCancel()) {
                break;
            }
            pauseWait();
            if (isCancel()) {
                break;
            }
            long time;
            int level = 0;
            byte[] sendData;
            // Command chunks and image chunks are wrapped by different DataSend builders.
            if (isCommand) {
                sendData = DataSend.getCompressCommand(press, i);
            } else {
                sendData = DataSend.getCompressImage(press, i);
            }

            time = pressBeans.get(i).number;
            level = (int) pressBeans.get(i).number;

            // The packet is sendData followed by 9 zero bytes, because ByteBuffer.allocate
            // zero-fills the extra space.
            ByteBuffer buffer = ByteBuffer.allocate(sendData.length + 4 + 5);
            buffer.put(sendData);
            byte[] packet = buffer.array();
            synchronized (DataSend.sendDataLock) {
                // Each chunk gets up to 10 send attempts under sendDataLock. An IOException is
                // ignored on the first nine attempts and raises 5632 on the tenth. After ten
                // unacknowledged attempts, the loop moves on to the next chunk.
                for (int j = 0; j < 10; j++) {
                    try {
                        if (interval == 0) {
                            this.outputStream.write(packet);
                            PrintLog.info(TAG, "sendPress", ByteUtil.toHexLog(packet));
                        } else {
                            if (maxLength == 0) {
                                maxLength = 200;
                            }
                            // With a non-zero interval, the packet is cut into maxLength slices
                            // (200 when unset) with a pause after each. For example, 450 bytes
                            // gives writes of 200, 200 and 50.
                            int buffers = (int) Math.ceil(packet.length / (float) maxLength);
                            for (int ii = 0; ii < buffers; ii++) {
                                int start = maxLength * ii;
                                int end = start + maxLength;
                                if (end > packet.length) {
                                    end = packet.length;
                                }
                                byte[] data3 = Arrays.copyOfRange(packet, start, end);
                                PrintLog.debug(com.melbebex.www.jcprintersdk.data.DataSend.class.getSimpleName(), "writeData", "start:" + start + "  end:" + end + "    sendData. length:" + sendData.length + "     " + String.format("SDK测试-send data %s", ByteUtil.toHexLog(data3)));
                                this.outputStream.write(data3);
                                SystemClock.sleep(interval);
                            }
                        }
                    } catch (IOException e) {
                        if (j == 9) {
                            throw new JCPrinter.PrinterException(5632);
                        }
                    }
                    boolean isTimeout = true;
                    // Polls up to 50 replies. A 0 sleeps 10 ms and polls again, a 1 acknowledges
                    // the chunk, a 2 breaks out to resend, and a -1 abandons the whole page. If no
                    // 1 arrives, isTimeout stays true and the chunk is resent.
                    for (int ii = 0; ii < 50; ii++) {
                        int res = waitProgressCompress(true, i, true, true);
                        if (res == 0) {
                            SystemClock.sleep(10);
                        }
                        if (res == 1) {
                            isTimeout = false;
                            break;
                        } else if (res == 2) {
                            // 打印机要求重发
                            break;
                        } else if (res == -1) {
                            return;
                        }
                    }
                    if (!isTimeout) {
                        break;
                    }
                }
            }
            isPageFirstPacket = false;
        }
    }


    private int sendDecompressData(final PageData.BlockData data, int currentLine) throws IOException {
        // The block's lines are joined into one buffer so they are written as a single stream, or
        // sliced the same way as compressed packets when interval is set.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        for (PageData.LineData lineData : data.lines) {
            outputStream.write(lineData.data);
        }
        PrintLog.debug(TAG, "sendPrintData", "生成包数据后： ");
        byte[] allData = outputStream.toByteArray();
        PrintLog.debug(com.melbebex.www.jcprintersdk.data.DataSend.class.getSimpleName(), "writeData", "    allData length:" + allData.length + "     " + String.format("SDK测试-send data %s", ByteUtil.toHexLog(allData)));
        outputStream.close();
        if (interval == 0) {
            this.outputStream.write(allData);
        } else {
            if (maxLength == 0) {
                maxLength = 200;
            }
            int buffers = (int) Math.ceil(allData.length / (float) maxLength);
            for (int i = 0; i < buffers; i++) {
                int start = maxLength * i;
                int end = start + maxLength;
                if (end > allData.length) {
                    end = allData.length;
                }
                byte[] data2 = Arrays.copyOfRange(allData, start, end);
                PrintLog.debug(com.melbebex.www.jcprintersdk.data.DataSend.class.getSimpleName(), "writeData", "start:" + start + "  end:" + end + "    sendData. length:" + data2.length + "     " + String.format("SDK测试-send data %s", ByteUtil.toHexLog(data2)));

                this.outputStream.write(data2);
                SystemClock.sleep(interval);
            }
        }
        // Returns checkLine's verdict on the line position and bytes; sendPrintData shortens its
        // remaining height only when this is 1.
        return checkLine(currentLine, allData);
    }

    /**
     * 等待打印机剩余空间足够
     *
     * @return 是否已取消
     */
    private boolean waitPacket(int needPacket) {
        while (true) {
            try {
                // The first packet of a job skips the space check, and isFirstPacket is cleared so
                // every later call waits for space.
                while (!isFirstPacket) {
                    if (isCancel()) {
                        return true;
                    }
                    PrintLog.debug(TAG, "sendPrintData", "剩余空间 " + sparePacket + "    needPacket:" + needPacket);
                    // Checks the cached free-space count first and only asks the printer for a
                    // refresh when it is too small.
                    if (sparePacket >= needPacket) {
                        return false;
                    }
                    waitProgress(true);
                    if (sparePacket >= needPacket) {
                        return false;
                    }
                    PrintLog.debug(TAG, "sendPrintData", "空间不足 " + sparePacket);
                    // While short of space, it sleeps about 150 ms per round plus up to 5 ms on
                    // printLock, so a notify can cut the wait short.
                    Thread.sleep(100);
                    synchronized (printLock) {
                        printLock.wait(5);
                    }
                    Thread.sleep(50);
                }
                isFirstPacket = false;
                return false;
            } catch (InterruptedException e) {
                // An interrupt is printed and the outer loop restarts the whole wait.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startJob(GlobalCallback printCallback, InputStream inputStream, OutputStream outputStream) {
        // Clearing the reference page before the parent starts the job keeps the first page from
        // being diffed against a page of an earlier job.
        comparePageData = null;
        try {
            PrintLog.debug(TAG, "startJob", "maxCompress " + configBean.maxCompress + "   ImageCompress:" + configBean.maxImageCompress);
        } catch (Exception e) {

        }
        super.startJob(printCallback, inputStream, outputStream);
    }

    public PageData callSuperGeneratePageData(int width, byte[] data, int offsetX, int offsetY, int rotation, int printDirection, int printWidth, int printHeight, int cutDirection) {
        // Builds the image parameters, then splits the bitmap into packetSize blocks. A pageColor
        // of 1 uses the multicolour generator; every other value uses BitmapUtil.
        ImageParam imageParam = createImageParam(width, data, offsetX, offsetY, rotation, printDirection, printWidth, printHeight, cutDirection);
        return  pageColor == 1 ? BitmapMoreColorUtil.generatePageData(imageParam.data, imageParam.width, imageParam.height, packetSize, getPointLimit(), false) : BitmapUtil.generatePageData(imageParam.data, imageParam.width, imageParam.height, packetSize, getPointLimit(), false, true);

    }

    @Override
    public void diffData(PageData comparePageData) {
        try {
            // Any exception in this method, including from this log line, is swallowed before the
            // reference is replaced, so the previous page stays the comparison page.
            PrintLog.info(TAG, "diffData", "partSupport:" + configBean.partSupport.charAt(0) + " comparePageData " + this.comparePageData + "   maxPacket:" + maxPacket + "  datas.pageHeight:" + comparePageData.pageHeight);
            if (configBean.partSupport.charAt(0) == '1') {
                // A diff is built only when there is a reference page, the new page fits within
                // maxPacket, image compression is off, and both pages have the same width and
                // height.
                if (this.comparePageData != null && comparePageData.pageHeight < maxPacket && configBean.supportImageCompress.charAt(0) == '0' && comparePageData.pageWidth == this.comparePageData.pageWidth && comparePageData.pageHeight == this.comparePageData.pageHeight) {
                    comparePageData.diffData = BitmapUtil.generateDiffLineData(comparePageData, this.comparePageData, pageColor, getPointLimit(), maxPacket, packetSize);
                    PrintLog.info(TAG, "diffData", "diffData.size():" + comparePageData.diffData.length);
                }
            }
            // The incoming page always becomes the next reference, whether or not a diff was built
            // for it.
            this.comparePageData = comparePageData;
        } catch (Exception e) {

        }
    }

    @Override
    public PageData generatePrintData(byte[] imageData, int width, int height, boolean isOutlineDot, boolean mirroring) {
        // With image compression, the generator is picked by pageColor: 0 or 2 single colour, 3
        // multi-order, 1 double colour. Any other value, or no image compression, falls back to
        // the parent.
        if (configBean.supportImageCompress.charAt(0) == '1') {
            if (pageColor == 0 || pageColor == 2) {
                return ImageCompressUtil.generateSingleColorPageData(imageData, width, height, isOutlineDot);
            } else if (pageColor == 3) {
                return ImageCompressUtil.generateMultiorderColorPageData(imageData, width, height, isOutlineDot);
            } else if (pageColor == 1) {
                return ImageCompressUtil.generateDoubleColorPageData(imageData, width, height, isOutlineDot);
            }
        }
        return super.generatePrintData(imageData, width, height, isOutlineDot, mirroring);
    }

    @Override
    public boolean waitProgress(boolean setTimeCount) {
        // Always returns true. A zero maxCompress field defers to the parent; otherwise it polls
        // once for page 0 without waiting or reading first.
        if (maxCompress == 0) {
            super.waitProgress(setTimeCount);
        } else {
            waitProgressCompress(true, 0, false, false);
        }
        return true;
    }

    public int waitProgressCompress(boolean setTimeCount, int page, boolean isWait, boolean isReadFirst) {
        byte[] response = null;
        // Return values: -1 for a cancel or error, 0 for an incomplete frame, and otherwise the
        // reply byte echoed for this page, or 0 if the echo does not match. When isWait is set,
        // the cancel checks are skipped so a resend loop can finish.
        if (!isWait && isCancel()) {
            return -1;
        }
        PrintLog.debug(TAG, "waitProgress", "开始发送数据a3");
        // With isReadFirst, any reply already waiting is consumed before a new query is sent;
        // failures here are ignored and fall through to the query.
        if (isReadFirst) {
            try {
                if (DataSend.waitResponse(inputStream)) {
                    response = new byte[inputStream.available()];
                    inputStream.read(response);
                    PrintLog.debug(DataSend.class.getSimpleName(), "readData", String.format("SDK测试-receive data %s", ByteUtil.toHexLog(response)));
                }
            } catch (Exception ignored) {

            }
        }
        if (response == null) {
            response = DataSend.printCompressWaitPageNumber(outputStream, inputStream, page);
        }
        if (response == null) {
            handleException(new JCPrinter.PrinterException(5632));
        } else if (Arrays.equals(response, new byte[response.length])) {
            emptyCount++;
            PrintLog.debug(TAG, "waitProgress", "emptyCount:" + emptyCount);
            if (emptyCount >= 5) {
                handleException(new JCPrinter.PrinterException(5632));
                return -1;
            }
        } else {
            emptyCount = 0;
        }
        if (!isWait && isCancel()) {
            return -1;
        }
        byte pageReplyParam = 0;
        // 吐包回复
        int successIndex = DataResloveUtil.getByteIndexOf(response, Command.QUERY_PRINTER_STATUS_RECEIVE_COMPRESS);
        try {
            if (successIndex != -1) {
                // The frame layout read below is 0x55 0x55 0x88, length at +3, page echo at +4 and
                // +5, reply byte at +6, printed pages at +7 and +8, two progress values at +9 and
                // +10, free packets at +11 and +12, error at +13, reply status at +14, RFID length
                // at +15 with data from +16, and 0xAA 0xAA at length+5 and length+6. Reads past
                // the end throw and are caught below, which ends parsing of this frame.
                if (response[successIndex] == 0x55
                        && response[successIndex + 1] == 0x55
                        && response[successIndex + 2] == (byte) 0x88) {
                    int length = response[successIndex + 3];
                    if (response[successIndex + length + 5] == (byte) 0xAA && response[successIndex + length + 6] == (byte) 0xAA
                    ) {
                        if (response.length >= successIndex + 8) {
                            // Free packets are big-endian at +11 and +12. For example, 0x01 0x2C
                            // gives 300, which waitPacket then compares against each chunk's need.
                            sparePacket = ByteUtil.byte2int(response[successIndex + 11]) << 8;
                            sparePacket += ByteUtil.byte2int(response[successIndex + 12]);
                            PrintLog.debug(TAG, "waitProgress", "sparePacket is " + sparePacket);

                        }
                        byte rfidLength = 0;
                        if (response.length >= successIndex + 6) {
                            int page1 = (response[successIndex + 7] << 8) +
                                    ByteUtil.byte2int(response[successIndex + 8]);
                            int status1 = ByteUtil.byte2int(response[successIndex + 9]);
                            int status2 = ByteUtil.byte2int(response[successIndex + 10]);
                            // Any change in either progress byte or the page counter resets
                            // timeOutCount, so only a printer that stops reporting progress can
                            // time out.
                            if (status1 != lastPagePercent) {
                                lastPagePercent = status1;
                                timeOutCount = 0;
                            }

                            if (status2 != lastPositionPercent) {
                                lastPositionPercent = status2;
                                timeOutCount = 0;
                            }
                            if (page1 != lastPage) {
                                // The page counter delta becomes that many completions. For
                                // example, lastPage 4 and a reported 6 give two decreases and two
                                // progress callbacks.
                                int count = page1 - lastPage;
                                timeOutCount = 0;
                                PrintLog.info(TAG, "waitProgress", "page:" + page1 + "   lastPage:" + lastPage + " byte：" + ByteUtil.toHexLog(response));

                                lastPage = page1;
                                PrintLog.info(TAG, "waitProgress", "   设置lastPage:" + lastPage);

                                // 当打印多标时，打印完成一一打印回调
                                if (pagePrintTask != null) {
                                    for (int i = 0; i < count; i++) {
                                        pagePrintTask.decrease();
                                        mTotalQuantityOfPrints--;
                                        PrintLog.info(TAG, "waitProgress", "pagePrintTask:" + pagePrintTask.toString());

                                        SystemClock.sleep(10);
                                        OnPrintProgress progress = new OnPrintProgress();
                                        // RFID text is attached only when super RFID is supported,
                                        // the frame is long enough, and the whole RFID field lies
                                        // inside the reply.
                                        if (isSupportSuperRfid() && length > 11) {
                                            rfidLength = response[successIndex + 15];
                                            if (rfidLength > 0 && response.length > successIndex + 16 + rfidLength) {
                                                byte[] rfidByte = Arrays.copyOfRange(response, successIndex + 16, successIndex + 16 + rfidLength);
                                                String rfids = ByteUtil.convertRFIDBytesToString(rfidByte);
                                                PrintLog.info(TAG, "waitProgress", "   rfids:" + rfids);
                                                if (!TextUtils.isEmpty(rfids)) {
                                                    progress.rfid = rfids;
                                                }
                                            }
                                        }
                                        progress.waitTime = resolveTime(response, successIndex, length);
                                        progress.pageIndex = pagePrintTask.getPageIndex();
                                        progress.quantityIndex = pagePrintTask.getQuantityProgress();
                                        if (isSupportCarbon()) {
                                            PageData pageData = (PageData) pagePrintTask.pageData;
                                            // Ribbon use is the canvas width for pages rotated 90
                                            // or 270 degrees and the canvas height otherwise.
                                            progress.ribbonUsed = pageData.rotation == 90 || pageData.rotation == 270 ? pageData.canvasWidth : pageData.canvasHeight;
                                        }
                                        callbackProgress(progress);
                                        // A finished task is removed and the next queued task
                                        // becomes current. When none remain, the pointer is
                                        // cleared and re-checked under printLock, in case a task
                                        // was queued meanwhile.
                                        if (pagePrintTask.isFinish()) {
                                            tasks.remove(pagePrintTask);
                                            if (tasks.size() > 0) {
                                                pagePrintTask = tasks.get(0);
                                            } else {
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
                        if (response.length >= successIndex + 14) {
                            // The reply status byte at +14 is what pauseWait tests against 2 to
                            // keep the sender parked.
                            printReplyStatus = response[successIndex + 14];
                            // Pause input data is read only when the frame extends past the RFID
                            // data and the fixed fields.
                            if (length > rfidLength + 13) {
                                resolveInputPause(3, response, successIndex, rfidLength);
                            }
                        }
                        if (response.length >= successIndex + 13) {
                            byte errorByte = response[successIndex + 13];
                            // A positive error byte is mapped to a callback code, with 65280 used
                            // when the mapping yields 0. Page callbacks for this reply have
                            // already fired by this point.
                            if (errorByte > 0) {
                                //错误标记,转换错误码
                                int errorCode = DataProcess.getCallBackErrorCode(errorByte);
                                handleException(new JCPrinter.PrinterException(errorCode == 0 ? 65280 : errorCode));
                                return -1;
                            }
                        }
                    } else {
                        PrintLog.debug(TAG, "waitProgress", "包不完整：" + ByteUtil.toHexLog(response));
                        // A frame with a bad trailer counts toward the timeout only while printing
                        // with setTimeCount, and returns 0 so the caller polls again.
                        if (printState.get() == 1 && setTimeCount) {
                            timeOutCount++;
                        }
                        return 0;
                    }
                }
                // The reply byte is accepted only when +4 and +5 echo the requested page
                // big-endian. For example, page 300 must echo 0x01 0x2C.
                if (response[successIndex + 4] == (byte) (page / 256) && response[successIndex + 5] == (byte) (page % 256)) {
                    pageReplyParam = response[successIndex + 6];
                }
            }
        } catch (IndexOutOfBoundsException e1) {

        }
        successIndex = DataResloveUtil.getByteIndexOf(response, Command.PRINTER_STATUS_ERROR_HEAD);
        // A separate 0x55 0x55 0xDB error frame carries its code at +4 and ends the wait with -1
        // after reporting it.
        if (successIndex != -1 && response.length > successIndex + 4 && response[successIndex] == 0x55 && response[successIndex + 1] == 0x55 && response[successIndex + 2] == (byte) 0xDB) {
            //错误标记,转换错误码
            int errorCode = DataProcess.getCallBackErrorCode(response[successIndex + 4]);
            handleException(new JCPrinter.PrinterException(errorCode == 0 ? 65280 : errorCode));
            return -1;
        }
        if (printState.get() == 1 && setTimeCount) {
            timeOutCount++;
        }
        // Every poll while printing adds to timeOutCount unless progress reset it above, and
        // passing maxTimeoutCount aborts with 5644.
        if (timeOutCount > maxTimeoutCount) {
            PrintLog.debug(TAG, "waitProgressAlways", "超时抛出异常：");
            throw new JCPrinter.PrinterException(5644);
        }
        PrintLog.info(TAG, "sendCompressData", "retryStatus:" + pageReplyParam);

        return pageReplyParam;
    }

    @Override
    public void pauseWaitPage() {
        // With the maxCompress field set and a task current, this makes a single status query for
        // page 0 under sendDataLock. It applies page advances like waitProgressCompress but leaves
        // free space, status and errors untouched.
        if (maxCompress == 0) {
            super.pauseWaitPage();
        } else {
            if (pagePrintTask != null) {
                synchronized (DataSend.sendDataLock) {
                    byte[] response = DataSend.printCompressWaitPageNumber(outputStream, inputStream, 0);
                    int successIndex = DataResloveUtil.getByteIndexOf(response, Command.QUERY_PRINTER_STATUS_RECEIVE_COMPRESS);
                    try {
                        if (successIndex != -1) {
                            if (response.length >= successIndex + 6) {
                                int page1 = (response[successIndex + 7] << 8) +
                                        ByteUtil.byte2int(response[successIndex + 8]);
                                int length = response[successIndex + 3];
                                // A reply without the 0xAA 0xAA trailer is dropped entirely, so no
                                // page counts change.
                                if (response[successIndex + length + 5] != (byte) 0xAA || response[successIndex + length + 6] != (byte) 0xAA) {
                                    return;
                                }
                                if (page1 != lastPage) {
                                    int count = page1 - lastPage;
                                    PrintLog.info(TAG, "pauseWaitPage", "page:" + page1 + "   lastPage:" + lastPage + " byte：" + ByteUtil.toHexLog(response));
                                    lastPage = page1;
                                    PrintLog.info(TAG, "pauseWaitPage", "   设置lastPage:" + lastPage);
                                    // 当打印多标时，打印完成一一打印回调
                                    for (int i = 0; i < count; i++) {
                                        pagePrintTask.decrease();
                                        mTotalQuantityOfPrints--;
                                        PrintLog.info(TAG, "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                                        SystemClock.sleep(10);
                                        OnPrintProgress progress = new OnPrintProgress();
                                        if (isSupportSuperRfid() && length > 11) {
                                            // In this reply the RFID length is read at +15 and its
                                            // data from +16.
                                            int nLen = response[successIndex + 15];
                                            if (nLen > 0 && response.length > successIndex + 16 + nLen) {
                                                byte[] rfidByte = Arrays.copyOfRange(response, successIndex + 16, successIndex + 16 + nLen);
                                                String rfids = ByteUtil.convertRFIDBytesToString(rfidByte);
                                                PrintLog.info(TAG, "waitProgress", "   rfids:" + rfids);
                                                if (!TextUtils.isEmpty(rfids)) {
                                                    progress.rfid = rfids;
                                                }
                                            }
                                        }
                                        progress.waitTime = resolveTime(response, successIndex, length);
                                        progress.pageIndex = pagePrintTask.getPageIndex();
                                        progress.quantityIndex = pagePrintTask.getQuantityProgress();
                                        if (isSupportCarbon()) {
                                            PageData pageData = (PageData) pagePrintTask.pageData;
                                            progress.ribbonUsed = pageData.rotation == 90 || pageData.rotation == 270 ? pageData.canvasWidth : pageData.canvasHeight;
                                        }
                                        callbackProgress(progress);
                                        // When the last queued task finishes, the current task is
                                        // cleared and the loop stops, even if the counter reported
                                        // more pages.
                                        if (pagePrintTask.isFinish()) {
                                            tasks.remove(pagePrintTask);
                                            if (tasks.size() > 0) {
                                                pagePrintTask = tasks.get(0);
                                            } else {
                                                pagePrintTask = null;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (IndexOutOfBoundsException e1) {

                    }
                }
            }
        }
    }

    @Override
    public int resolveTime(byte[] response, int successIndex, int onePageBaseLength) {
        int sendTime = 0;
        // The wait time is the byte just after the RFID data. The non-compressed layout reads the
        // RFID length at +12; the compressed layout reads it at +15. For example, a compressed
        // reply with length 4 takes the time from +20 and needs onePageBaseLength above 16.
        if (maxCompress == 0) {
            if (onePageBaseLength > 8) {
                try {
                    if (onePageBaseLength > response[successIndex + 12] + 9) {
                        if (response.length > successIndex + 12 + response[successIndex + 12] + 1) {
                            sendTime = response[successIndex + 12 + response[successIndex + 12] + 1];
                            PrintLog.debug(TAG, "resolveTime", "时间：" + sendTime);
                        }
                    }
                } catch (Exception e) {
                    PrintLog.debug(TAG, "resolveTime", "未解析到时间");
                }
            }
        } else {
            if (onePageBaseLength > 11) {
                try {
                    if (onePageBaseLength > response[successIndex + 15] + 12) {
                        if (response.length > successIndex + 15 + response[successIndex + 15] + 1) {
                            sendTime = response[successIndex + 15 + response[successIndex + 15] +
                                    1];
                            PrintLog.debug(TAG, "resolveTime", "时间：" + sendTime);
                        }
                    }
                } catch (Exception e) {
                    PrintLog.debug(TAG, "resolveTime", "未解析到时间");
                }
            }
        }
        return sendTime;
    }


}
