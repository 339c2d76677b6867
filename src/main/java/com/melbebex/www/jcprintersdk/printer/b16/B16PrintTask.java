/*
 * Sends B16 line data on the D11-based print task path. Each line's bytes are written to the
 * output stream, and the thread then sleeps for a number of milliseconds taken from that same line
 * before the next line can go out. The allow-print-clear query goes straight to DataSend.
 */
package com.melbebex.www.jcprintersdk.printer.b16;

import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrintTask;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * B16打印机的打印任务实现类
 *
 */
public class B16PrintTask extends D11PrintTask {

  private static final String TAG = "B16PrintTask";


  private static volatile B16PrintTask sB16printTask;

  /**
   * 空白行数据指令
   */
  private static final byte CMD_BLANK_MODE = (byte) 0x84;

  public static B16PrintTask getInstance() {
    if (sB16printTask == null) {
      synchronized (B16PrintTask.class) {
        if (sB16printTask == null) {
          sB16printTask = new B16PrintTask();
        }
      }
    }
    return sB16printTask;
  }

  @Override
  public int getAllowPrintClearReceiveValue(String macAddress, OutputStream printerOutputStream, InputStream printerSocketInputStream, GlobalCallback callback) {
    return DataSend.allowPrintClearInstructionSend(printerOutputStream, printerSocketInputStream, callback);
  }


  @Override
  public void sendLineData(PageData.LineData lineData) {
    try {
      DataSend.writeData(outputStream, lineData.data);
      // SystemClock.sleep does not throw on interrupt, so the full delay elapses. An IOException
      // from the write becomes error 5632.
      SystemClock.sleep(getSleepTime(lineData));
    } catch (IOException e) {
      throw new JCPrinter.PrinterException(5632);
    }
  }


  /**
   * Reads the unsigned delay byte at index 6 for the 0x84 blank-line command and at index 9
   * otherwise. Values other than 1 become half plus one; e.g. 20 gives 11 ms and 0 gives 1 ms.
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

}
