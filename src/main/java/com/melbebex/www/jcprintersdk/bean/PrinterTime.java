/*
 * A plain date-and-time holder of six public integer fields.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PrinterTime {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
}
