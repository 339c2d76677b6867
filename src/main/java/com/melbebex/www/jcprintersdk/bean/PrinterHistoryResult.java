/*
 * Carries a list of PrinterHistory records alongside the inherited code; each record is filled
 * whole by its one constructor.
 */
package com.melbebex.www.jcprintersdk.bean;

import java.util.List;

public class PrinterHistoryResult extends BaseResult {
    /**
     * This list stays null after either constructor shown, so check it before iterating.
     */
    public List<PrinterHistory> result;

    public PrinterHistoryResult() {
    }

    public PrinterHistoryResult(int code) {
        super(code);
    }

    /**
     * Use count of one consumable (by uuid) against its limit.
     */
    public static class PrinterHistory {
        public String uuid;
        public int limitNumber;
        public int alreadyUsedNumber;

        public PrinterHistory(String uuid, int limitNumber, int alreadyUsedNumber) {
            this.uuid = uuid;
            this.limitNumber = limitNumber;
            this.alreadyUsedNumber = alreadyUsedNumber;
        }
    }
}
