/*
 * Adds a frame list and RAM log text to a base result code, starting empty rather than null.
 */
package com.melbebex.www.jcprintersdk.bean;

import java.util.ArrayList;
import java.util.List;

public class PrinterLogResultV2 extends BaseResult{

  public List<EsmFrame> frames = new ArrayList<>();
  public String ramLogs = "";

  /**
   * Starts true under both constructors, whatever code is passed.
   */
  public boolean isError = true;

  public PrinterLogResultV2() {
  }

  public PrinterLogResultV2(int rspCode) {
    super(rspCode);
  }

  public static class EsmFrame{
    public String magic;
    public String reserved;
    public long timestamp;
    public String flags;
    public int seq;
    public int rspCode = -1;
    public String faultId;
    public String payload;
  }

}
