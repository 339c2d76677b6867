/*
 * Sends one bitmap page at a time to a label printer through a BarPrinter API and reads the
 * printer's replies over a BluetoothConnect. startJob sets printState to 1 and clears the cancel
 * flags. commitData stores the page task and runs printPage on the caller's thread: it first
 * queries status and maps the set bits to an error code, then loops, sending the image and waiting
 * for a count reply per copy. cancelPrint, pausePrint and resume run on other threads, change
 * printState, isPrint and allowCancel, and wake the loop through printLock. Results reach the
 * caller only as printCallback events.
 */
package com.melbebex.www.jcprintersdk.printer.snbc;

import android.graphics.Bitmap;
import android.os.Handler;

import com.melbebex.www.jcprintersdk.bean.OnPrintError;
import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.bean.OnPrintResume;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.printtask.ThirdPartyPrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.snbc.sdk.barcode.BarInstructionImpl.BarPrinter;
import com.snbc.sdk.barcode.enumeration.PaperMode;
import com.snbc.sdk.barcode.enumeration.PrinterDirection;
import com.snbc.sdk.connect.connectImpl.BluetoothConnect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;

public class SNBCPrintTask extends ThirdPartyPrintTask {
    private static final String TAG = "SNBCPrintTask";
    /**
     * Initial value for printDensity; it lies outside the 0..30 range that setSNBCDensity accepts.
     */
    private final static int INVALID_DENSITY = -100;
    private int printDensity = INVALID_DENSITY;
    /**
     * new Handler() with no Looper argument binds to the constructing thread, so the object must
     * be created on a thread that has a Looper.
     */
    Handler handler = new Handler();
    private BarPrinter lpapi;
    /**
     * Set to true once a page's reply or an error has been handled; cancelPrint stops waiting when
     * it sees true.
     */
    private volatile boolean allowCancel;
    /**
     * Dots per millimetre, used by mm2Pix and by printPage's pixel-to-millimetre check.
     */
    private int multiple = 8;//一毫米打印的点数
    private PagePrintTask pagePrintTask = null;//当前打印任务指针
    /**
     * pausePrint and cancelPrint poll this value until it leaves 1, so a copy is not interrupted
     * while it is being sent.
     */
    volatile int isPrint = 0;//0未打印，1打印中，2打印完成
    boolean needCommitNewData = true;
    BluetoothConnect bluetoothConnect;

    public SNBCPrintTask(BarPrinter lpapi, BluetoothConnect bluetoothConnect) {
        this.lpapi = lpapi;
        this.bluetoothConnect = bluetoothConnect;
    }

    /**
     * 用来控制命令的发送流程
     */
    private void printPage() {
        // pageData must be a Bitmap, or the cast throws ClassCastException; only negative sizes
        // are rejected here.
        Bitmap bitmap = (Bitmap) pagePrintTask.pageData;
        int printWidth = (int) pix2mm(bitmap.getWidth(), getMultiple());
        int printHeight = (int) pix2mm(bitmap.getHeight(), getMultiple());
        if (printWidth < 0 || printHeight < 0) {
            handleException(1540);
            return;
        }

        // printStatus fills this buffer, and only the bits of Status[0] are read afterwards.
        byte[] Status = new byte[2];
        Arrays.fill(Status, (byte) 0);

        // A nonzero result means the status query timed out, was malformed, or failed on I/O.
        // State 4 marks a stop caused by an error, which pausePrint treats as already stopped.
        if (printStatus(Status) != 0) {//获取打印机信息
            printState = 4;
            handleErrorCode(5632);
            return;
        } else {//检测错误
            int errorCode = StateAnalysisForHSForMainThread(Status);
            if (errorCode != 0) {
                printState = 4;
                handleErrorCode(errorCode);
                return;
            }
        }
        needCommitNewData = true;
        // One pass per copy; onPrintSuccess calls decrease on the task. The loop ends when the
        // task is finished, when cancelPrint nulls pagePrintTask, or when printState moves away
        // from 1 (0 cancel, 2 pause, 4 error).
        while (pagePrintTask != null && !pagePrintTask.isFinish() && printState == 1) {
            PrintLog.debug(SNBCPrintTask.class.getSimpleName(), "printPage", "begin");
            // printState can change between the loop check and taking the lock, so it is checked
            // again inside.
            synchronized (printLock) {
                if (printState == 2) {
                    printLock.notify();
                    break;
                }
                isPrint = 1;
                PrintLog.debug(SNBCPrintTask.class.getSimpleName(), "printPage", "wait for progress  needCommitNewData:" + needCommitNewData);

                // Label size is given in bitmap pixels, with the image at the origin and one copy
                // per pass. Send errors are swallowed; a failed send then shows up as the reply
                // timeout in readCurrentCount.
                try {
                    lpapi.labelControl().startCountAutoReturn();
                    lpapi.labelConfig().setPrintDirection(PrinterDirection.Normal);

                    lpapi.labelEdit().setLabelSize(bitmap.getWidth(), bitmap.getHeight());
                    lpapi.labelEdit().printImage(0, 0, bitmap);
                    lpapi.labelControl().print(1, 1);
                } catch (Exception e) {
                    //忽略发送异常
                }

                try {
                    int[] labelNum = new int[1];
                    int[] status = new int[1];
                    byte[] countStatus = new byte[2];
                    Arrays.fill(countStatus, (byte) 0);
                    // Blocks for up to 6 s for the 21-byte count reply.
                    int nRet = readCurrentCount(labelNum, status, countStatus);
                    if (nRet == 0) {
                        if (status[0] == 0) {
                            onPrintSuccess();
                            // wait(10) releases printLock for up to 10 ms so pause, resume or
                            // cancel can take it before the next copy.
                            printLock.wait(10);
                        } else {
                            allowCancel = true;
                            printState = 4;
                            handleErrorCode(StateAnalysis(countStatus));
                        }

                    } else {
                        // On timeout or a bad frame, readCurrentCount returns -1 and leaves
                        // countStatus all zero, so StateAnalysis returns its default, 5632.
                        PrintLog.debug(SNBCPrintTask.class.getSimpleName(), "printPage", "nReturn" + nRet + "   Status:   Status[0] " + countStatus[0] + "  Status[1] " + countStatus[1]);

                        needCommitNewData = true;
                        allowCancel = true;
                        isPrint = 0;
                        printState = 4;
                        handleErrorCode(StateAnalysis(countStatus));
                    }
                } catch (Exception e) {
                    // printState stays 1 on this path, so the loop sends the page again on its
                    // next pass.
                    allowCancel = true;
                    e.printStackTrace();
                }
            }
            PrintLog.debug(SNBCPrintTask.class.getSimpleName(), "printPage", "end");
        }
        PrintLog.debug(SNBCPrintTask.class.getSimpleName(), "printPage", "exit print loop");
    }

    /**
     * 初始化一些打印配置
     *
     * @param globalCallback
     * @param out
     * @param in
     */
    @Override
    public void startJob(GlobalCallback globalCallback, InputStream out, OutputStream in) {

        // Must run before commitData, because printPage's loop only runs while printState is 1.
        this.printCallback = globalCallback;
        allowCancel = false;
        printState = 1;

        isCancelJob = false;
    }

    /**
     * 收到页面打印任务
     * 内部调用打印
     * 胜卡暂时没有单独的提交数据需求 这里只是用来接收打印任务
     *
     * @param task
     */
    @Override
    public void commitData(PagePrintTask task, String out, String in) {
        // Blocks the caller until every copy of this page is done or the loop stops.
        pagePrintTask = task;
        printPage();
    }

    /**
     * 结束任务，发送取消命令
     */
    @Override
    public boolean endJob(OutputStream i, InputStream o) {
        PrintLog.debug(SNBCPrintTask.class.getSimpleName(), "endJob", "end");
        try {
            // Any failure of the cancel command is ignored; setting printState to 0 ends any
            // running loop.
            lpapi.labelControl().cancelPrint();
        } catch (Exception e) {
            //ignore
        }
        printState = 0;
        return true;
    }

    /**
     * 取消任务
     * 只取消当前打印
     */
    @Override
    public boolean cancelJob(OutputStream i, InputStream o) {
        return cancelPrint();
    }

    @Override
    public int mm2Pix(double mm) {

        // Rounds up unless the fraction is below 1e-10. For example, 10.3 mm gives 82.4 and
        // becomes 83, while 10 mm stays 80, and a tiny float error such as 80.00000000001 is cut
        // back to 80.
        double pix = mm * getMultiple();
        pix = pix - Math.floor(pix) >= 0.0000000001 ? (int) pix + 1 : pix;
        return (int) pix;
    }

    @Override
    public int getPageIndex() {
        return 0;
    }


    @Override
    public int getPointLimit() {
        // 832 dots, which is 104 mm at 8 dots per mm.
        return 832;
    }

    @Override
    public int getMultiple() {
        return this.multiple;
    }

    @Override
    public int[] getImageCropData(int mWidth, int mHeight, int sWidth, int sHeight) {
        // Only index 1 is computed, by getTrimming cutting from the right against the 832-dot
        // limit; the other entries stay 0.
        int[] cropData = new int[4];
        cropData[0] = 0;
        cropData[1] = BitmapFileUtils.getTrimming(mWidth, mHeight, sWidth, BitmapFileUtils.CUTTING_POSITION_RIGHT, getPointLimit());
        cropData[2] = 0;
        cropData[3] = 0;
        return cropData;
    }

    @Override
    public PagePrintTask getPagePrintTask() {
        return pagePrintTask;
    }

    /**
     * A reply can come in several reads: the next read is put behind the n bytes already in buffer.
     *
     * @return the bytes in buffer now
     */
    private int readMore(byte[] buffer, int n) throws IOException {
        // The chunk is as large as the whole buffer, a negative read counts as 0, and the amount
        // copied is clamped to the space left. For example, with a 256-byte buffer, n=250 and a
        // 20-byte read, only 6 bytes are kept and 256 is returned.
        byte[] chunk = new byte[buffer.length];
        int read = Math.min(Math.max(bluetoothConnect.read(chunk), 0), buffer.length - n);
        System.arraycopy(chunk, 0, buffer, n, read);
        return n + read;
    }

    /**
     * Needs at least one state byte. Returns 1 on a short reply, on fewer than two lines, or on
     * too few fields.
     */
    private int getPrinterStatusTest(byte[] state) throws IOException, InterruptedException {
        if (state.length < 1) {
            return 1;
        }

        // Drops input that is still pending, so an older reply is not taken for this one.
        bluetoothConnect.readCleanBuffer();

        byte[] status = new byte[256];
        String instruction = "~HS\r\n";
        String status1 = "";
        String status2 = "";
        String[] statusInfo1;
        String[] statusInfo2;
        bluetoothConnect.write(instruction);

        // Polls every 100 ms until at least 82 bytes have arrived or more than 2000 ms have
        // passed.
        int n = 0;
        Calendar calendar = Calendar.getInstance();
        Calendar now;
        long outTime = 0;
        while (true) {
            now = Calendar.getInstance();
            n = readMore(status, n);
            outTime = now.getTimeInMillis() - calendar.getTimeInMillis();
            if (n >= 82 || outTime > 2000) {
                break;
            }
            Thread.sleep(100);
        }
        if (n < 82) {
            return 1;
        }

        // The whole 256-byte buffer becomes the string, but only the first two CRLF-separated
        // lines are used.
        status1 = new String(status);
        String str[] = status1.split("\r\n");
        if (str.length < 2) {
            return 1;
        }
        status1 = str[0];
        status2 = str[1];

        statusInfo1 = status1.split(",");
        if (statusInfo1.length < 11) {
            return 1;
        }

        statusInfo2 = status2.split(",");
        if (statusInfo2.length < 10) {
            return 1;
        }

        // 将两行状态字段转换为状态位
        state[0] = 0x00;
        // Integer.valueOf throws NumberFormatException on a non-numeric field, and printStatus
        // does not catch it. Bits come from line one fields 1, 4, 11 and 2 and line two fields 2
        // and 3, each set only when the field equals 1.
        int a = Integer.valueOf(statusInfo1[1]).intValue();
        if (a == 1) {
            state[0] |= 0x01;
        }

        a = Integer.valueOf(statusInfo2[2]).intValue();
        if (a == 1) {
            state[0] |= 0x02;
        }


        a = Integer.valueOf(statusInfo1[4]).intValue();
        if (1 == a) {
            state[0] |= 0x04;
        }

        // 最后一个字段带结尾字符，去掉后再解析
        a = Integer.valueOf(statusInfo1[11].substring(0, statusInfo1[11].length() - 1)).intValue();
        if (1 == a) {
            state[0] |= 0x08;
        }


        a = Integer.valueOf(statusInfo1[2]).intValue();
        if (1 == a) {
            state[0] |= 0x10;
        }

        a = Integer.valueOf(statusInfo2[3]).intValue();
        if (1 == a) {
            state[0] |= 0x20;
        }
        return 0;
    }

    //判断打印机状态
    public int printStatus(byte[] state) {
        // Zeroes state first. Returns 0 when the status is read, 1 on a bad reply, and 5 on
        // IOException or InterruptedException.
        Arrays.fill(state, (byte) 0);
        int ret;
        try {
            ret = getPrinterStatusTest(state);
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            return 5;

        } catch (InterruptedException e) {
            e.printStackTrace();
            return 5;
        }
    }


    /**
     * Waits up to 6000 ms, polling every 100 ms, for exactly 21 bytes that start with 0x02 and end
     * with 0x0a. Returns -2 when the arrays are too small and -1 on a timeout, a bad frame or a
     * wrong token count.
     */
    public int readCurrentCount(int[] pulse, int[] status, byte[] state) {
        byte[] labelInfo = new byte[256];
        Arrays.fill(labelInfo, (byte) 0);
        if (pulse.length < 1 || status.length < 1 || state.length < 2) {
            return -2;
        }
        int n = 0;
        Calendar calendar = Calendar.getInstance();
        Calendar now;
        long outTime = 0;
        try {
            while (true) {
                now = Calendar.getInstance();
                n = readMore(labelInfo, n);
                outTime = now.getTimeInMillis() - calendar.getTimeInMillis();
                if ((n == 21 && labelInfo[0] == 0x02 && labelInfo[20] == 0x0a) || outTime > (1000 * 6)) {
                    break;
                }
                Thread.sleep(100);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        byte[] clips = new byte[17];
        Arrays.fill(clips, (byte) 0);
        if (n == 21 && labelInfo[0] == 0x02 && labelInfo[20] == 0x0a) {
            // Bytes 1..17 are split on spaces into count, status and two hex state bytes. For
            // example, tokens "12","0","0A","01" give pulse 13, status 0 and state {0x0A,0x01};
            // the count is increased by one only when status is 0.
            System.arraycopy(labelInfo, 1, clips, 0, 17);
            String str = new String(clips);
            String string[] = str.split(" ");
            if (string.length == 4) {
                status[0] = Integer.valueOf(string[1]).intValue();
                if (status[0] == 0) {
                    pulse[0] = Integer.valueOf(string[0]).intValue() + 1;
                } else {
                    pulse[0] = Integer.valueOf(string[0]).intValue();
                }

                byte[] array = hexStringToBytes(string[2]);
                state[0] = array[0];
                state[1] = hexStringToBytes(string[3])[0];

                return 0;
            }
        }

        return -1;
    }

    private static byte charToByte(char c) {
        // A character outside 0-9/A-F gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Input is upper-cased and read in pairs, and an odd last character is ignored: "0a" gives
     * {0x0A}, and "1F3" gives {0x1F}. Null or empty input returns null.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Checks run in priority order and the first match wins, so 0x03 returns 256 because 0x02 is
     * tested first; bit 0x10 is not checked.
     */
    public int StateAnalysisForHSForMainThread(byte[] Ret) {
        if ((Ret[0] & 0x02) == 0x02) {
            return 256;
        }
        if ((Ret[0] & 0x01) == 0x01) {
            return 512;
        }
        if ((Ret[0] & 0x04) == 0x04) {
            return 2304;
        }
        if ((Ret[0] & 0x08) == 0x08) {
            return 1792;
        }
        if ((Ret[0] & 0x20) == 0x20) {
            return 3584;
        }
        return 0;
    }

    /**
     * Later checks overwrite earlier ones, so the last set bit tested decides. {0x05,0x00} gives
     * 256 because 0x04 overrides 0x01. Bits in Ret[1] override all of Ret[0], and with no bits set
     * the result is 5632. Ret needs at least two bytes.
     */
    public int StateAnalysis(byte[] Ret) {
        int ReturnValue = 5632;
        PrintLog.info(TAG, "StateAnalysis", "status " + ByteUtil.toHex(Ret));
        if ((Ret[0] & 0x01) == 0x01) {
            ReturnValue = 1794;
        }
        if ((Ret[0] & 0x02) == 0x02) {
            ReturnValue = 5632;
        }
        if ((Ret[0] & 0x04) == 0x04) {
            ReturnValue = 256;
        }
        if ((Ret[0] & 0x08) == 0x08) {
            ReturnValue = 512;
        }
        if ((Ret[0] & 0x10) == 0x10) {
            ReturnValue = 768;
        }
        if ((Ret[0] & 0x20) == 0x20) {
            ReturnValue = 2048;
        }
        if ((Ret[1] & 0x01) == 0x01) {
            ReturnValue = 3584;
        }
        if ((Ret[1] & 0x02) == 0x02) {
            ReturnValue = 2048;
        }
        return ReturnValue;
    }

    /**
     * Returns -3 outside 0..30 and -1 on IOException or InterruptedException; other exceptions
     * propagate.
     */
    public int setSNBCDensity(int val) {
        int nRet = 0;
        try {
            if (val >= 0 && val <= 30) {
                lpapi.labelConfig().setPrintDensity(val);
                nRet = 0;
            } else {
                nRet = -3;
            }
        } catch (IOException e) {
            e.printStackTrace();
            nRet = -1;
        } catch (InterruptedException e) {
            e.printStackTrace();
            nRet = -1;
        }
        return nRet;
    }

    /**
     * 设置标签类型
     *
     * @param val ：1-间隙标签 2-标志标签 3-连续标签
     * @return 0-成功 -3 val值非法
     */
    public int setLabelType(int val) {
        // labelType becomes 2 for case 1 even if setPaperMode throws, 3 for case 2 either way, and
        // 0 for case 3, or 3 if it throws. Values 1 to 3 all return 0.
        switch (val) {
            case 1:
                try {
                    lpapi.labelConfig().setPaperMode(PaperMode.WebSensing);
                } catch (Exception e2) {
                }
                val = 2;
                break;
            case 2:
                try {
                    lpapi.labelConfig().setPaperMode(PaperMode.MarkSensing);
                    val = 3;
                } catch (Exception e) {
                    val = 3;
                }
                break;
            case 3:
                try {
                    lpapi.labelConfig().setPaperMode(PaperMode.Continue);
                    val = 0;
                } catch (Exception e2) {
                    val = 3;
                }
                break;
            default:
                return -3;
        }
        labelType = val;
        return 0;
    }

    @Override
    public boolean cancelPrint() {
        // Clearing printState and pagePrintTask first makes printPage leave after its current
        // copy. The wait then lasts up to 6000 × 5 ms = 30 s, and false is returned if that limit
        // is reached.
        super.cancelPrint();
        printState = 0;
        int cnt = 0;
        pagePrintTask = null;
        // Only a page that is being printed is waited for.
        while (cnt < 6000 && !allowCancel && isPrint == 1) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
            }
            cnt++;
        }
        boolean canceled = cnt < 6000;
        try {
            PrintLog.debug(SNBCPrintTask.class.getSimpleName(), "cancelPrint", "开始发送取消");
            lpapi.labelControl().cancelPrint();
        } catch (Exception e) {
            e.printStackTrace();
        }
        printState = 0;
        // notifyAll wakes a printPage that is sleeping in printLock.wait(10).
        synchronized (printLock) {
            printLock.notifyAll();
        }
        PrintLog.debug(SNBCPrintTask.class.getSimpleName(), "cancelPrint", "end");
        return canceled;
    }

    @Override
    public void resume(InputStream in, OutputStream out) {

        // When not running, this sets printState to 1 and notifies one printLock waiter; in both
        // branches it reports OnPrintResume(true).
        if (printState != 1) {
            printState = 1;
            if (printCallback != null) {
                printCallback.sdkCallback(new OnPrintResume(true));
            }
            PrintLog.debug("SNBCPrintTask", "resume", "resume  true");
            synchronized (printLock) {
                PrintLog.debug("SNBCPrintTask", "resume", "resume  notify");
                printLock.notify();
            }
        } else {
            if (printCallback != null) {
                printCallback.sdkCallback(new OnPrintResume(true));
            }
        }

    }

    @Override
    public void pausePrint() {
//打印出错后已停止，直接返回暂停成功
        if (printState == 4) {
            printState = 2;
            synchronized (printLock) {
                printLock.notify();
            }
            needCommitNewData = true;
            if (printCallback != null) {
                printCallback.sdkCallback(new OnPrintPause(true));
            }
        } else {

            //代表正在发数据给核心板
            int count = 0;
            // Waits up to 30 s for the current copy to finish, then sets state 2 so the loop stops
            // before the next copy; pause is reported as successful even if the wait ran out.
            while (isPrint == 1 && ++count <= 6000) {
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    //ignore
                }
            }
            printState = 2;
            PrintLog.debug("SNBCPrintTask", "pausePrint", "pause  begin");
            synchronized (printLock) {
                PrintLog.debug("SNBCPrintTask", "pausePrint", "pause  true");
                if (printCallback != null) {
                    printCallback.sdkCallback(new OnPrintPause(true));
                }
            }

        }

    }

    public void onPrintSuccess() {
        PrintLog.info("SNBCPrintTask", "onPrintSuccess", "onPrintSuccess");
        allowCancel = true;
        isPrint = 2;

        needCommitNewData = true;
        // A local copy is taken because cancelPrint can null pagePrintTask from another thread.
        final PagePrintTask task = pagePrintTask;
        if (task != null) {
            task.decrease();

            if (printCallback != null) {
                PrintLog.info("SNBCPrintTask", "onPrintSuccess", "detong print task onProgress " + task.toString());
                OnPrintProgress printProgress = new OnPrintProgress();
                printProgress.pageIndex = task.getPageIndex();
                printProgress.quantityIndex = task.getQuantityProgress();
                printCallback.sdkCallback(printProgress);
            }
        }
    }

    /**
     * 处理打印错误
     *
     * @param errorCode 错误码
     */
    private void handleErrorCode(int errorCode) {
        // Ends cancelPrint's wait; callers set printState to 4 themselves before calling this.
        allowCancel = true;
        if (printCallback != null) {
            OnPrintError onPrintError = new OnPrintError();
            onPrintError.errorCode = errorCode;
            printCallback.sdkCallback(onPrintError);
        }
    }

    public void writeWord(FileOutputStream in, int temp) throws IOException {
        // Writes the low 16 bits little-endian: 0x1234 becomes the bytes 34 12.
        byte[] target = new byte[]{(byte) temp, (byte) (temp >> 8)};

        in.write(target);
    }

    public void writeDword(FileOutputStream in, long lTemp) throws IOException {

        // Writes the low 32 bits little-endian: 0x12345678 becomes 78 56 34 12, and higher bits
        // are dropped.
        byte[] target = new byte[]{(byte) lTemp, (byte) (lTemp >> 8), (byte) (lTemp >> 16), (byte) (lTemp >> 24)};

        in.write(target);
    }

    public void writeLong(FileOutputStream in, long lTemp) throws IOException {
        // Writes the same four little-endian bytes as writeDword.
        byte[] target = new byte[]{(byte) lTemp, (byte) (lTemp >> 8), (byte) (lTemp >> 16), (byte) (lTemp >> 24)};

        in.write(target);
    }

}
