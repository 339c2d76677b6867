/*
 * The same six date-time fields as PrinterTime, plus a state integer.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PrinterTimeBean {
    public int state;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
}
