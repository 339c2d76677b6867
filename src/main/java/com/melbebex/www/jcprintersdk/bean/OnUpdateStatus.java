/*
 * Event data storing its constructor's status code in a public field.
 */
package com.melbebex.www.jcprintersdk.bean;

/**
 * @Description: 通信板更新状态
 */
public class OnUpdateStatus extends OnBaseData {
  public int updateStatus;
  public OnUpdateStatus(int status){
    updateStatus = status;
  }
}
