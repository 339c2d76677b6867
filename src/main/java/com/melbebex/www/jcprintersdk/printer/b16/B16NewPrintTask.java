/*
 * Runs B16 page printing on the V2 protocol, sharing printState, printLock and pagePrintTask
 * between the printing thread and pause, resume and cancelJob. printPage holds printLock while it
 * opens the job if needed and sends the clear check, page start, size, copies, data and page end.
 * It then loops in waitProgress, whose timed printLock.wait calls let pause or cancelJob take the
 * lock. The printer's page counter becomes pagePrintTask decrements and progress callbacks.
 * isUploadExce marks a user stop, so errors during the progress wait are swallowed instead of
 * failing the page.
 */
package com.melbebex.www.jcprintersdk.printer.b16;

import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.printtask.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV2PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * B16打印机的打印任务实现类
 *
 */
public class B16NewPrintTask extends ProtocolV2PrinterTask {

  protected static final String TAG = "B16NewPrintTask";

  private static volatile B16NewPrintTask sB16printTask;

  /**
   * 打印机是否在等待接收进度
   */
  protected boolean isWaitProgress ;
  /**
   * Set by pause and cancelJob, cleared at the start of each page and by resume. While it is true,
   * waitProgressResponse keeps looping instead of rethrowing errors from waitProgress.
   */
  boolean isUploadExce = false;

  /**
   * 空白行数据指令
   */
  private static final byte CMD_BLANK_MODE = (byte) 0x84;

  public static B16NewPrintTask getInstance() {
    if (sB16printTask == null) {
      synchronized (B16NewPrintTask.class) {
        if (sB16printTask == null) {
          sB16printTask = new B16NewPrintTask();
        }
      }
    }
    return sB16printTask;
  }

  @Override
  public void sendPageSize(PageData pageData) {
    super.sendPageSize(pageData);
  }

  /**
   * 发送允许打印数据指令，失败时抛出异常
   */
  public void sendPrintClear() {
    int allowResult = getAllowPrintClearReceiveValue("", outputStream, inputStream, printCallback);
    // Only -3 and -1 abort the page, with error 5632; any other value lets printPage continue.
    if (allowResult == -3 || allowResult == -1) {
      throw new JCPrinter.PrinterException(5632);
    }
  }

  public int getAllowPrintClearReceiveValue(String macAddress, OutputStream printerOutputStream, InputStream printerSocketInputStream, GlobalCallback callback) {
    return DataSend.allowPrintClearInstructionSend(printerOutputStream, printerSocketInputStream, callback);
  }

  /**
   * 执行一页打印数据
   * 打印时发送允许打印指令
   */
  @Override
  public void printPage() {
    PrintLog.debug(TAG, "printPage", "begin");
    try {
      // Both flags are reset for each page, so a stop request from an earlier page cannot suppress
      // errors on this one.
      isUploadExce = false;
      isWaitProgress = false;
      //1 停止心跳
      HeartBeatConstant.getInstance().setBeat(false);
      //读取错误码可以忽略0x0A
      DataProcess.setIgnoredErrors(new byte[]{(byte) 0x0A});
      // The lock stays held for the whole page; other threads get in only while waitProgress sits
      // in printLock.wait.
      synchronized (printLock) {
        //单页打印初始始操作 发送打印任务开始命令 等待打印机打印开始把整页的图片读完中间等待
        if (printState.get() == 0) {
          // State 0 means no job is open yet, so the page-counter baseline is reset before the job
          // start is sent. Later pages of the same job skip this and keep counting from lastPage.
          lastPage = 0;
          sendPrintStart();
        }
        //再次判断
        if (printState.get() == 1) {
          // Reached only in state 1; otherwise no page command is sent and only the finally block
          // runs.
          sendPrintClear();
          //4 执行页开始
          sendPageStart();
          //5 发送打印页大小
          sendPageSize(pageData);
          //7 发送打印数量
          sendPrintTimes(pagePrintTask.remain);
          //6 数据传输循环体
          sendPrintData(pageData);
          //8 单页打印结束
          sendEndPage();
          //页打印结束后等待进度回复，此方法阻塞整个打印过程 收到所有页完成接收则非阻塞
          isWaitProgress = true;
          waitProgressResponse();
        }
      }

    } catch (JCPrinter.PrinterException e) {
      // Only PrinterException is caught here. The state is set to 4 before handleException sees
      // it; any other exception type leaves printPage uncaught.
      printState.set(4);
      handleException(e);
    } finally {
      synchronized (printLock) {
        // Wakes threads waiting on printLock whether the page finished, failed or was skipped.
        printLock.notifyAll();
      }
      PrintLog.debug(TAG, "printPage", "end");
    }
  }

  /**
   * 等待打印进度
   */
  private void waitProgressResponse() {
    PrintLog.debug(TAG, "waitProgressResponse", "begin");
    //发送任务结束收到进度回复后结束，当打印机断电或主动取消打印后结束
    while (pagePrintTask != null && !pagePrintTask.isFinish() && printState.get() == 1) {
      try {
        waitProgress();
      } catch (JCPrinter.PrinterException e) {
        if( !isUploadExce){
          isWaitProgress = false;
          throw e;
        }
      } catch(Exception e){
        if(!isUploadExce) {
          isWaitProgress = false;
          throw e;
        }
      }
    }
    isWaitProgress = false;
    PrintLog.debug(TAG, "waitProgressResponse", "end");
  }

  /**
   * 轮询打印机回复的页码，页码变化时回调打印进度
   *
   * @return true 页码有变化，false 已暂停或取消
   */
  @Override
  public boolean waitProgress() {
    // Must run while printLock is held because it calls printLock.wait; printPage meets this
    // requirement.
    emptyCount = 0;
    // Up to 300 polls are made. A non-empty reply without a new page waits 100 ms, so with no
    // progress the method ends with 5644 after roughly 30 s plus reply time.
    for (int retry = 0; retry < 300; retry++) {
      byte[] response = DataSend.printWaitPageNumber(outputStream, inputStream);
      if (response == null) {
        printState.set(4);
        throw new JCPrinter.PrinterException(5644);
      }
      // A zero-length reply also equals a zero array, so it counts as empty. Empty polls do not
      // wait, and five in a row end with 5644.
      if (Arrays.equals(response, new byte[response.length])) {
        //连续收到全零数据视为异常
        if (++emptyCount == 5) {
          printState.set(4);
          throw new JCPrinter.PrinterException(5644);
        }
      } else {
        emptyCount = 0;
        // A pause (state 2) or cancel (state 3) stops polling with false before the reply is
        // examined further.
        if (printState.get() == 2 || printState.get() == 3) {
          return false;
        }
        int errorIndex = ProtocolV2PrinterTask.getByteIndexOf(response, Command.PRINTER_STATUS_ERROR_HEAD);
        if (errorIndex != -1) {
          // The bytes 85, 85, -37 confirm the error frame. The error code is the byte four places
          // after the frame start, shifted left by 8; e.g. 0x05 gives 1280, the code pause checks
          // for. If that byte is missing, the error is 5644.
          if (response[errorIndex] == 85 && response[errorIndex + 1] == 85 && response[errorIndex + 2] == -37) {
            printState.set(4);
            int errorCodeIndex = errorIndex + 4;
            if (errorCodeIndex < response.length) {
              throw new JCPrinter.PrinterException(response[errorCodeIndex] << 8);
            }
            throw new JCPrinter.PrinterException(5644);
          }
        } else {
          int statusIndex = ProtocolV2PrinterTask.getByteIndexOf(response,
                  Command.QUERY_PRINTER_STATUS_RECEIVE_HEAD);
          // The status frame must start with 85, 85, -77 and hold at least six bytes from that
          // start before the page number is read.
          if (statusIndex != -1 && response[statusIndex] == 85 && response[statusIndex + 1] == 85
                  && response[statusIndex + 2] == -77 && response.length >= statusIndex + 6) {
            // The page is byte 4 shifted left by 8 plus byte 5 read unsigned; e.g. 0x01 and 0x2C
            // give 256 + 44 = 300.
            int page = (response[statusIndex + 4] << 8) + ByteUtil.byte2int(response[statusIndex + 5]);
            if (page != lastPage) {
              PrintLog.info(TAG, "waitProgress", "page:" + page + "   lastPage:" + lastPage);
              // Each page the counter moved past lastPage means one decrement and one callback;
              // e.g. lastPage 2 and page 5 give three. A lower page gives a negative count and no
              // callback, but lastPage still follows the printer.
              int printedCount = page - lastPage;
              lastPage = page;
              for (int i = 0; i < printedCount; i++) {
                pagePrintTask.decrease();
                OnPrintProgress progress = new OnPrintProgress();
                progress.pageIndex = pagePrintTask.getPageIndex();
                progress.quantityIndex = pagePrintTask.getQuantityProgress();
                callbackProgress(progress);
                if (pagePrintTask.isFinish()) {
                  isWaitProgress = false;
                }
              }
              try {
                printLock.wait(10L);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              return true;
            }
          }
        }
        try {
          // Releases printLock while waiting so pause or cancelJob can run.
          printLock.wait(100L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    printState.set(4);
    throw new JCPrinter.PrinterException(5644);
  }

  /**
   * Reads a delay byte unsigned, from index 6 for the blank-line command and index 9 otherwise.
   * Any value other than 1 becomes half plus one: 10 gives 6, 0 gives 1, 255 gives 128.
   */
  private long getSleepTime(PageData.LineData data) {
    long sleep;
    if (data.data[2] == CMD_BLANK_MODE) {
      sleep = ByteUtil.byte2int(data.data[6]);
    } else {
      sleep = ByteUtil.byte2int(data.data[9]);
    }
    if (sleep != 1) {
      sleep = (sleep / 2) + 1;
    }
    return sleep;
  }

  /**
   * 图像裁剪，B16无需底部裁切
   *
   * @param labelType       标签类型
   * @param thresholdFormUi 调节阈值(0-100)
   * @param bitmapWidth     合成图的宽度(单位像素)
   * @param bitmapHeight    合成图的高度(单位像素)
   * @return left, top, right, bottom 需要减少对应边位置的数值
   */
  @Override
  public int[] getImageCropData(int labelType, int thresholdFormUi, double bitmapWidth, double bitmapHeight) {
    // B16 has no bottom allowance, so slot 2 is always 0 and only a positive trim fills slots 1
    // and 3.
    int imageCropData = BitmapFileUtils.getTrimming(thresholdFormUi, (int) bitmapWidth, (int) bitmapHeight, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
    if (imageCropData > 0) {
      return new int[]{0, imageCropData,0, imageCropData};
    } else {
      return new int[]{0, 0,0, 0};
    }
  }


  @Override
  public int getPointLimit() {
    return 96;
  }

  @Override
  public float getPrinterMultiple() {
    return 8;
  }

  @Override
  public boolean cancelJob(OutputStream printerOutputStream,
      InputStream printerSocketInputStream) {
    PrintLog.debug(TAG, "cancelJob", " begin");
    // Set before taking the lock, so the printing thread stops rethrowing errors caused by the
    // cancel.
    isUploadExce = true;
    synchronized (printLock) {
      // After a pause (state 2 or 6), only end-job 0x0F is sent and the state becomes 3. This path
      // returns before the heartbeat is turned back on.
      if (printState.get() == 2 || printState.get() == 6) {
        DataCheck.checkEndJob(0x0F, printerOutputStream, printerSocketInputStream);
        printState.set(3);
        return true;
      }
    }
    synchronized (printLock) {
      if (printState.get() == 1) {
        // While printing, the cancel instruction goes out first. The 10 ms wait then releases
        // printLock so the printing thread can run before the state becomes 3.
        DataSend.cancelPrintInstructionSend(printerOutputStream, printerSocketInputStream);
        try {
          printLock.wait(10);
          printState.set(3);
        } catch (Exception e) {
        }
      }
      // Runs for every state not handled above. Both return paths give true.
      sendEndJob();
      printState.set(3);
    }
    HeartBeatConstant.getInstance().setBeat(true);
    PrintLog.debug(TAG, "cancelJob", " end");
    return true;
  }

  @Override
  public void resume(InputStream printerSocketInputStream,
                     OutputStream printerOutputStream) {
    // Clears the stop marker before the superclass resumes, so errors in the next progress wait
    // are thrown again.
    isUploadExce = false;
    super.resume(printerSocketInputStream, printerOutputStream);
  }

  /**
   * 停止打印，取消打印任务
   */
  @Override
  public void pause(InputStream printerSocketInputStream,
                    OutputStream printerOutputStream) {
    PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "pause", "begin, state:" + printState.get());
    // After an error (state 4), the job is closed with end-job 0x0F with failures ignored, and the
    // pause callback follows.
    if (printState.get() == 4) {
      synchronized (printLock) {
        try {
          printState.set(2);
          DataCheck.checkEndJob(0x0F, printerOutputStream, printerSocketInputStream);
        } catch (Exception e) {
        }
      }
      HeartBeatConstant.getInstance().setBeat(true);
      OnPrintPause printPause = new OnPrintPause(true);
      printCallback.sdkCallback(printPause);
      return;
    }
    synchronized (printLock) {
      if (printState.get() == 1) {
        //发终止指令终止多页打印
        isUploadExce = true;
        // isWaitProgress is set only after the page end was sent. In that case the cancel
        // instruction and sendEndJob are used; before it, a single end-job 0x0F is sent.
        if( isWaitProgress ) {
          try {
            DataSend.cancelPrintInstructionSend(printerOutputStream, printerSocketInputStream);
          } catch (Exception e) {
            PrintLog.info(TAG, "pause", "取消异常cancel");
            // Error 1280 goes to handleException, and pause returns without the pause callback or
            // re-enabling the heartbeat; other errors are ignored.
            if (e instanceof JCPrinter.PrinterException &&
                    ((JCPrinter.PrinterException) e).errorCode == 1280) {
              handleException((JCPrinter.PrinterException) e);
              return;
            }
          }
          try {
            printLock.wait(10);
          } catch (Exception e) {
          }
          try {
            printState.set(2);
            sendEndJob();
            printState.set(6);
          } catch (Exception e) {
            PrintLog.info(TAG, "pause", "取消异常EndJob");
            if (e instanceof JCPrinter.PrinterException &&
                    ((JCPrinter.PrinterException) e).errorCode == 1280) {
              handleException((JCPrinter.PrinterException) e);
              return;
            }
          }
        }else{
          try {
            PrintLog.debug(TAG, "pause", "未等页码时点暂停直接发总结束");
            printState.set(2);
            DataCheck.checkEndJob(0x0F, printerOutputStream, printerSocketInputStream);
          } catch (Exception e) {
          }
        }
      }
      // Every path that reaches here ends in state 6, which cancelJob treats like a pause.
      printState.set(6);
    }
    HeartBeatConstant.getInstance().setBeat(true);
    OnPrintPause printPause = new OnPrintPause(true);
    printCallback.sdkCallback(printPause);
    PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "pause", "end, state:" + printState.get());
  }
}
