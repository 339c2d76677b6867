/*
 * Event data storing the update status code passed to its constructor.
 */
package com.melbebex.www.jcprintersdk.bean;

/**
 * Wifi 模块升级
 */
public class OnWifiModuleUpdateStatus extends OnBaseData {
  public int updateStatus;
  
  public OnWifiModuleUpdateStatus(int status) {
    this.updateStatus = status;
  }
}
