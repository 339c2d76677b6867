/*
 * Runs a D110 print job over the printer streams and handles pause and cancel, which can run
 * alongside it, hence the locking. printPage sends the job start once and then the page commands,
 * and stays in waitProgressResponse, which reads page counts, decrements pagePrintTask and reports
 * progress. The callers share the atomic printState and the monitor printLock: pages go out only
 * in state 1, pause sets 2, cancel sets 3, failures set 4 and a successful cancel returns to 0.
 * Heartbeat is stopped while printing and resumed on pause or cancel.
 */
package com.melbebex.www.jcprintersdk.printer.d110;

import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrintTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * 思迈D110打印协议
 */
public class D110PrintTask extends D11PrintTask {
    private static final String TAG = "D110PrintTask";

    /**
     * Double-checked lazy creation in the static sSMTPrintTask field; if that field already holds
     * any D11PrintTask, that object is returned as is.
     */
    public static D11PrintTask getInstance() {
        if (sSMTPrintTask == null) {
            synchronized (D110PrintTask.class) {
                if (sSMTPrintTask == null) {
                    sSMTPrintTask = new D110PrintTask();
                }
            }
        }
        return sSMTPrintTask;
    }

    /**
     * 暂停操作
     */
    @Override
    public void pause(InputStream inputStream, OutputStream outPutStream) {
        // From the failed state 4, pausing needs no printer exchange: the state becomes 2,
        // heartbeat resumes and success is reported. Otherwise the pause point is recorded, a
        // repeat pause returns with no callback, and under printLock the remaining counts are
        // drained before cancel and end-job are sent; success is reported only when both succeed.
        PrintLog.debug(D110PrintTask.class.getSimpleName(), "pause", "begin");
        if (printState.get() == 4) {
            // 在异常状态下点击了暂停
            printState.set(2);//更新打印状态为 暂停
            HeartBeatConstant.getInstance().setBeat(true);
            printCallback.sdkCallback(new OnPrintPause(true));
        } else {
            // Set before the repeat check, so a second pause still moves the pause point to the
            // latest page.
            mPausePage = mCurrentPage;
            if (printState.get() == 2) {
                // 重复多次点击了暂停
                return;
            } else {
                printState.set(2);
            }
            // Holding printLock keeps the progress loop off the stream while the last counts are
            // drained; that loop also exits because the state is no longer 1.
            synchronized (printLock) {
                waitLastProgressResponse();
                boolean iscancel = cancelPrint();

                if (!iscancel) {
                    printCallback.sdkCallback(new OnPrintPause(false));
                } else {
                    boolean isSend = sendEndJob();
                    if (isSend) {
                        printCallback.sdkCallback(new OnPrintPause(true));
                        HeartBeatConstant.getInstance().setBeat(true);
                    } else {
                        printCallback.sdkCallback(new OnPrintPause(false));
                    }
                }
            }
        }
        PrintLog.debug(D110PrintTask.class.getSimpleName(), "pause", "end");
    }

    /**
     * 点击取消后的操作 返回true代表取消成功
     */
    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream) {
        // endPrintWaitPage runs in state 3 under printLock, and any exception from it becomes code
        // 5632. The finally blocks run on that path too, so the lock waiter is notified, the
        // ignored-error list is emptied, the task is dropped, heartbeat resumes and both page
        // counters are zeroed even after a failed cancel.
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "cancelJob", "begin");
        boolean isCancel = true;
        try {
            synchronized (printLock) {
                printState.set(3);
                try {
                    isCancel = endPrintWaitPage(outputStream, inputStream);
                } catch (Exception e) {
                    PrintLog.debug("D110PrintTask", "cancelJob", "取消任务结束和等待页码抛出异常ErrorCode.COMMUNICATION_EXCEPTION");
                    throw new JCPrinter.PrinterException(5632);
                } finally {
                    printLock.notify();
                }
                //状态切换为待机
                printState.set(0);
                //清空暂停位置
                mPausePage = 0;
                //清空当前打印的页
                mCurrentPage = 0;
            }
        } finally {
            DataProcess.setIgnoredErrors(new byte[]{});
            pagePrintTask = null;
            // 恢复心跳
            HeartBeatConstant.getInstance().setBeat(true);
            mPausePage = 0;
            mCurrentPage = 0;
            PrintLog.debug(D11PrintTask.class.getSimpleName(), "cancelJob", "end");
        }
        return isCancel;
    }


    /**
     * 打印单页数据后等待页码返回（监听返回数据）
     *
     * @param inputStream 输入流
     * @return 当前打印位置
     */
    @Override
    public int waitPrintProgress(InputStream inputStream) {
        // Waits for input, then reads only the bytes available at that moment. The first of the
        // eight abnormal responses found sets state 4 and throws i << 8, so response 3 gives 768;
        // otherwise checkPrintQuantity parses the page count. IO errors become 5632.
        try {
            waitPrintQuantityResponse(inputStream, 0, 0);
            byte[] buf = new byte[inputStream.available()];
            // 读取输入流返回数据
            DataSend.readData(inputStream, buf);
            byte[] data = buf;

            for (int i = 1; i <= 8; i++) {
                if (DataCheck.isContainData(data, DataGenerator.generateAbnormalResponse(i))) {
                    printState.set(4);
                    throw new JCPrinter.PrinterException(i << 8);
                }
            }
            return checkPrintQuantity(data);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    /**
     * 取消后打印或暂停需要等待最后件
     */
    @Override
    public int waitPrintProgressFinaly(InputStream inputStream) {
        try {
            return waitPrintQuantityResponseFinaly(inputStream, 0, 0);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    /**
     * 获取当前打印页码
     *
     * @param inputStream 输入流
     * @return 当前打印页码
     */
    private int getPageNumber(InputStream inputStream) {
        // Same read and checks as waitPrintProgress but with no wait first, so with nothing
        // available it hands an empty buffer to checkPrintQuantity.
        try {
            byte[] buf = new byte[inputStream.available()];
            // 读取输入流返回数据
            DataSend.readData(inputStream, buf);
            byte[] data = buf;
            // 数据异常判断 例如：卡纸、盖子打开等。
            for (int i = 1; i <= 8; i++) {
                if (DataCheck.isContainData(data, DataGenerator.generateAbnormalResponse(i))) {
                    printState.set(4);
                    throw new JCPrinter.PrinterException(i << 8);
                }
            }
            return checkPrintQuantity(data);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    /**
     * 循环等待输入流中有可读数据
     *
     * @param inputStream inputStream
     * @param num         循环次数
     * @param page        可读数据长度
     */
    private void waitPrintQuantityResponse(InputStream inputStream, int num, int page) throws IOException {
        // 打印完当前页后才会回传页码。因此未收到页码返回时等待一页或多页完成并继续接收数据
        while (page == 0) {
            // 10 ms per round and at most 1000 rounds, about ten seconds, before 5644 is thrown.
            // The state is reread each round: 4 ends the wait at once, 2 ends it once the stream
            // is empty. Interrupts are ignored. Callers pass 0 for both num and page.
            int printState = this.printState.get();
            if (printState == 4) {
                // 异常跳出循环
                break;
            }
            page = inputStream.available();
            if (page == 0) {
                if (printState == 2) {
                    // 打印暂停跳出循环
                    break;
                }
            }


            num++;
            try {
                if (num > 10 * 10 * 10) {
                    //最多等待约十秒钟
                    throw new JCPrinter.PrinterException(5644);
                }
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Pause variant: 100 ms per round, at most 100 rounds before 5644, and an interrupt aborts
     * with 5632. It returns -1 at once when the current page is past the pause point, for example
     * current 5 and pause 3. A negative getPageNumber result keeps polling; a non-negative one is
     * stored in mCurrentPage and returned.
     */
    private int waitPrintQuantityResponseFinaly(InputStream inputStream, int num, int page) throws IOException {
        PrintLog.debug(D110PrintTask.class.getSimpleName(), "waitPrintQuantityResponse", "begin");
        // 打印完当前页后才会回传页码。因此未收到页码返回时等待一页或多页完成并继续接收数据
        while (page == 0) {
            int printState = this.printState.get();
            if (printState == 4) {
                // 异常跳出循环
                break;
            }
            PrintLog.debug(D110PrintTask.class.getSimpleName(), "waitPrintQuantityResponse",
                    "currentPage:" + mCurrentPage + "  pausePage:" + mPausePage);
            if (mCurrentPage > 0 && mCurrentPage > mPausePage) {
                // 取消后打印不需要等待
                return -1;
            }


            inputStream.available();
            num++;
            try {
                if (num > 10 * 10) {
                    //最多等待约十秒钟
                    throw new JCPrinter.PrinterException(5644);
                }
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new JCPrinter.PrinterException(5632);
            }
            int quantity = getPageNumber(inputStream);
            if (quantity < 0) {
                page = 0;
                continue;
            } else {
                mCurrentPage = quantity;
                PrintLog.debug(D110PrintTask.class.getSimpleName(), "waitPrintQuantityResponse", "end");
                return quantity;
            }
        }
        PrintLog.debug(D110PrintTask.class.getSimpleName(), "waitPrintQuantityResponse", "end");
        return -1;
    }


    /**
     * 打印一页
     */
    @Override
    public void printPage() {
        // Heartbeat stops and error byte 0x0A is ignored for the page. State 0 first gets
        // sendPrintStart and the state is then checked again, so page commands go out only in
        // state 1, in the fixed order clear, start, size, copy count from pagePrintTask.remain,
        // data, end. A PrinterException sets state 4 for handleException; the finally notifyAll
        // wakes every printLock waiter.
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "printPage", "begin");
        try {
            //停止心跳
            HeartBeatConstant.getInstance().setBeat(false);
            //忽略该错误码
            DataProcess.setIgnoredErrors(new byte[]{(byte) 0x0A});
            if (printState.get() == 0) {
                // 打印前发送打印开始标识符 一个打印任务只有一次
                sendPrintStart();
            }
            if (printState.get() == 1) {
                //一张新图片清理、创建、标记位置、打印次数、数据、尾
                synchronized (printLock) {
                    sendPrintClear();
                    sendPageStart();
                    sendPageSize(pageData);
                    sendPrintTimes(pagePrintTask.remain);
                    sendPrintData(pageData);
                    sendEndPage();
                    waitProgressResponse();
                    // After a pause or cancel stopped progress, this short wait releases printLock
                    // so that thread can carry on.
                    if (printState.get() == 2 ||
                            printState.get() == 3) {
                        try {
                            printLock.wait(10L);
                        } catch (Exception ignored) {
                        }

                    }
                }
            }
        } catch (JCPrinter.PrinterException e) {
            printState.set(4);
            handleException(e);
        } finally {
            synchronized (printLock) {
                printLock.notifyAll();
            }
            PrintLog.debug(D11PrintTask.class.getSimpleName(), "printPage", "end");
        }
    }

    /**
     * 打印中循环等待页码返回并回调进度
     */
    private void waitProgressResponse() {
        // Each positive count updates mCurrentPage, decrements the copies left and sends
        // OnPrintProgress; other counts are skipped. The 10 ms wait releases printLock although
        // printPage already holds it, so pause or cancel can take the lock between reads.
        // Interrupts are restored on the thread.
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "waitProgressResponse", "begin");
        while (pagePrintTask != null && !pagePrintTask.isFinish() && printState.get() == 1) {
            synchronized (printLock) {
                int progress = waitPrintProgress(inputStream);
                if (progress > 0) {
                    mCurrentPage = progress;
                    PrintLog.debug(D110PrintTask.class.getSimpleName(), "waitProgressResponse",
                            "收到页码后，剩余张数：" + pagePrintTask.remain);
                    pagePrintTask.decrease();
                    PrintLog.debug(D11PrintTask.class.getSimpleName(), "waitProgressResponse",
                            "onProgress:" + pagePrintTask.getQuantityProgress());
                    callbackProgress(new OnPrintProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress()));
                }
                try {
                    printLock.wait(10L);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "waitProgressResponse",
                "剩余张数：" + (pagePrintTask != null ? pagePrintTask.remain : 0) + "  当前份数:" + quantity
                        + " 当前页数:" + pageIndex);
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "waitProgressResponse", "end");
    }

    /**
     * 等待最后一个页码的返回
     */
    private void waitLastProgressResponse() {
        // Counts copies still in flight for pause; the first non-positive count ends the loop. A
        // PrinterException, such as the 5644 timeout or an abnormal response, is swallowed so
        // pause can still cancel the job.
        PrintLog.debug(D110PrintTask.class.getSimpleName(), "waitLastProgressResponse", "begin");
        try {
            while (pagePrintTask != null && !pagePrintTask.isFinish()) {
                synchronized (printLock) {
                    int quantity = waitPrintProgressFinaly(inputStream);
                    if (quantity > 0) {
                        pagePrintTask.decrease();
                        PrintLog.debug(D110PrintTask.class.getSimpleName(), "waitLastProgressResponse",
                                "onProgress:" + pagePrintTask.getQuantityProgress());
                        callbackProgress(new OnPrintProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress()));
                    } else {
                        break;
                    }
                    try {
                        printLock.wait(10L);
                    } catch (InterruptedException ignored) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        } catch (JCPrinter.PrinterException ignored) {
        }
        PrintLog.debug(D110PrintTask.class.getSimpleName(), "waitLastProgressResponse", "end");
    }

}
