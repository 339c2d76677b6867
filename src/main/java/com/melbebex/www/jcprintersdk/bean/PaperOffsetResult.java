/*
 * Pairs a base result code with a float length, which stays 0.0 when a constructor omits it.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PaperOffsetResult extends BaseResult {
  public float length;
  public PaperOffsetResult(int commResultCode, float length) {
    super(commResultCode);
    this.length = length;
  }
  public PaperOffsetResult(int commResultCode) {
    super(commResultCode);
  }
  public PaperOffsetResult() {}
}
