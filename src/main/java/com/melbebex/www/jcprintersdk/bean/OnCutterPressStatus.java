/*
 * Event data with one package-private state field that starts at 0.
 */
package com.melbebex.www.jcprintersdk.bean;

/**
 * @Description: 按压手轮动作
 */
public class OnCutterPressStatus extends OnBaseData {
    int state = 0;//0:手轮松开;1:手轮按压
}
