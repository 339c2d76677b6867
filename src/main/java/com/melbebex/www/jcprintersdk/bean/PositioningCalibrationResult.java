/*
 * Adds one int state field to the base result, starting at 0.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PositioningCalibrationResult extends BaseResult {
  /**
   * 0:上面，1：底下
   */
  public int state;
}
