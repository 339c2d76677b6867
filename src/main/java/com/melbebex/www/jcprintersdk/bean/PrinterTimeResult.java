/*
 * A result carrying a date and time as six integers beside the code inherited from BaseResult.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PrinterTimeResult extends BaseResult {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    public PrinterTimeResult() {
    }

    public PrinterTimeResult(int code) {
        super(code);
    }

    /**
     * Sets only the six time fields; the code is left to BaseResult's no-argument constructor.
     */
    public PrinterTimeResult(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }
}
