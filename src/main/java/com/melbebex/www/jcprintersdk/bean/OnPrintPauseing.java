/*
 * Keeps its constructor's status in a package-private field with no getter.
 */
package com.melbebex.www.jcprintersdk.bean;

/**
 * 按压后打印状态
 */
public class OnPrintPauseing extends OnBaseData {
  
  int status;
  
  public OnPrintPauseing(int status) {
    this.status = status;
  }
}
